package dev.dranedex.vigil.edit;

import dev.dranedex.vigil.Vigil;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;

// Reads and changes config.yml off the main thread; the lock keeps a read
// from overlapping an edit's load-change-save.
public final class ConfigEditor {

    private final Vigil plugin;
    private final Object lock = new Object();

    public ConfigEditor(final Vigil plugin) {
        this.plugin = plugin;
    }

    private File file() {
        return new File(this.plugin.getDataFolder(), "config.yml");
    }

    /** The whole config as YAML, read from disk. */
    public CompletableFuture<YamlConfiguration> read() {

        final CompletableFuture<YamlConfiguration> out = new CompletableFuture<>();

        Bukkit.getAsyncScheduler().runNow(this.plugin, task -> {

            try {
                final YamlConfiguration yaml = new YamlConfiguration();
                synchronized (this.lock) {
                    yaml.load(file());
                }
                out.complete(yaml);
            } catch (Exception exception) {
                out.completeExceptionally(exception);
            }

        });

        return out;

    }

    /**
     * Loads, changes, and saves, in one piece, with nothing else able to
     * change the file between — then reloads the plugin quietly.
     */
    public CompletableFuture<Void> edit(final Consumer<YamlConfiguration> change) {

        final CompletableFuture<Void> saved = new CompletableFuture<>();

        Bukkit.getAsyncScheduler().runNow(this.plugin, task -> {

            try {
                synchronized (this.lock) {
                    final YamlConfiguration yaml = new YamlConfiguration();
                    yaml.load(file());
                    change.accept(yaml);
                    yaml.save(file());
                }
                saved.complete(null);
            } catch (Exception exception) {
                this.plugin.getComponentLogger().error(
                        "Couldn't save config.yml from the panel: {}",
                        exception.getMessage());
                saved.completeExceptionally(exception);
            }

        });

        return saved.thenCompose(nothing -> this.plugin.reloadQuiet());

    }

}
