// Stand-in for Paper's org.bukkit.plugin.Plugin (only what Vigil calls).
package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;
import java.io.File;
import org.bukkit.Server;

public interface Plugin {
    String getName();
    File getDataFolder();
    boolean isEnabled();
    Server getServer();
    PluginMeta getPluginMeta();
}
