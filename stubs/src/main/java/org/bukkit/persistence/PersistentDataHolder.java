// Stand-in for Paper's org.bukkit.persistence.PersistentDataHolder (only what Vigil calls).
package org.bukkit.persistence;

public interface PersistentDataHolder {
    PersistentDataContainer getPersistentDataContainer();
}
