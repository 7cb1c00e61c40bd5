// Stand-in for Paper's org.bukkit.entity.Item (only what Vigil calls).
package org.bukkit.entity;

public interface Item extends Entity {
}
