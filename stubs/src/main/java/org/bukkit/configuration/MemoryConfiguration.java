// Stand-in for Bukkit's org.bukkit.configuration.MemoryConfiguration (only what Vigil calls).
package org.bukkit.configuration;

public class MemoryConfiguration extends MemorySection implements Configuration {
    private Configuration defaults;

    @Override public void setDefaults(Configuration defaults) { this.defaults = defaults; }
    @Override public Configuration getDefaults() { return defaults; }
}
