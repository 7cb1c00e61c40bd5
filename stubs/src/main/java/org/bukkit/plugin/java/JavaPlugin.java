// Stand-in for Paper's org.bukkit.plugin.java.JavaPlugin (only what Vigil calls).
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import net.kyori.adventure.text.logger.slf4j.ComponentLogger;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginMeta meta;
    private File dataFolder;
    private ClassLoader loader;
    private LifecycleEventManager<Plugin> lifecycle;
    private ComponentLogger logger;
    private boolean enabled;

    /** Called by the host before onEnable. */
    public final void setup(Server server, PluginMeta meta, File dataFolder, ClassLoader loader, LifecycleEventManager<Plugin> lifecycle) {
        // Bukkit fills these fields while the plugin class loader constructs the plugin. Here the
        // host sets them afterwards, and until it does, getName and getResource throw on null
        // fields.
        this.server = server;
        this.meta = meta;
        this.dataFolder = dataFolder;
        this.loader = loader;
        this.lifecycle = lifecycle;
    }

    public void onEnable() { }
    public void onDisable() { }
    public final String getName() { return meta.getName(); }
    public final File getDataFolder() { return dataFolder; }
    public final Server getServer() { return server; }
    public final PluginMeta getPluginMeta() { return meta; }
    public ComponentLogger getComponentLogger() { return logger != null ? logger : (logger = ComponentLogger.logger(getName())); }
    public LifecycleEventManager<Plugin> getLifecycleManager() { return lifecycle; }

    /** As Bukkit: a change marks the plugin, then runs onEnable or onDisable. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    public InputStream getResource(String filename) {
        try {
            URL url = loader.getResource(filename);
            if (url == null) return null;
            URLConnection c = url.openConnection();
            c.setUseCaches(false);
            return c.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    public void saveResource(String resourcePath, boolean replace) {
        if (resourcePath == null || resourcePath.isEmpty()) throw new IllegalArgumentException("ResourcePath cannot be null or empty");
        String path = resourcePath.replace('\\', '/');
        File out = new File(dataFolder, path);
        try (InputStream in = getResource(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            out.getParentFile().mkdirs();
            if (out.exists() && !replace) getComponentLogger().warn("Could not save {} to {} because {} already exists.", out.getName(), out, out.getName());
            else Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            getComponentLogger().error("Could not save {} to {}", out.getName(), out, e);
        }
    }
}
