// Stand-in for Paper's org.bukkit.permissions.ServerOperator (only what Vigil calls).
package org.bukkit.permissions;

public interface ServerOperator {
}
