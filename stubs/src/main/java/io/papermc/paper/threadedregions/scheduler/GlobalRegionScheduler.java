// Stand-in for Paper's io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler (only what Vigil calls).
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;

public interface GlobalRegionScheduler {
    void execute(Plugin plugin, Runnable run);
    ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task);
}
