// Stand-in for Paper's org.bukkit.plugin.PluginManager (only what Vigil calls).
package org.bukkit.plugin;

import org.bukkit.event.*;

public interface PluginManager {
    void registerEvents(Listener listener, Plugin plugin);
    boolean isPluginEnabled(String name);
}
