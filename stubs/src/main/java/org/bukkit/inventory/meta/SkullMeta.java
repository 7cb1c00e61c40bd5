// Stand-in for Paper's org.bukkit.inventory.meta.SkullMeta (only what Vigil calls).
package org.bukkit.inventory.meta;

import com.destroystokyo.paper.profile.PlayerProfile;

public interface SkullMeta extends ItemMeta {
    void setPlayerProfile(PlayerProfile profile);
}
