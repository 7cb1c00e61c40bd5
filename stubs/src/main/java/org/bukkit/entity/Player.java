// Stand-in for Paper's org.bukkit.entity.Player (only what Vigil calls).
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.Locale;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;

public interface Player extends HumanEntity, OfflinePlayer {
    InetSocketAddress getAddress();
    int getPing();
    Locale locale();
    boolean getAllowFlight();
    void setAllowFlight(boolean flight);
    boolean isFlying();
    void setFlying(boolean value);
    void saveData();
    boolean canSee(Player player);
    void hidePlayer(Plugin plugin, Player player);
    void showPlayer(Plugin plugin, Player player);
    void setSleepingIgnored(boolean isSleeping);
    void setAffectsSpawning(boolean affects);
}
