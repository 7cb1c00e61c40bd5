// Stand-in for Paper's org.bukkit.OfflinePlayer (only what Vigil calls).
package org.bukkit;

import java.util.UUID;
import org.bukkit.entity.Player;
import org.bukkit.permissions.ServerOperator;

public interface OfflinePlayer extends ServerOperator {
    UUID getUniqueId();
    String getName();
    boolean isOnline();
    Player getPlayer();
}
