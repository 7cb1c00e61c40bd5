// Stand-in for Bukkit's org.bukkit.configuration.Configuration (only what Vigil calls).
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {
    void setDefaults(Configuration defaults);
    Configuration getDefaults();
}
