// The stand-in Paper server's schedulers: a queue per player (entity scheduler), the global region, and the async pool.
package standin;

import io.papermc.paper.threadedregions.scheduler.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;
import org.bukkit.plugin.*;

public final class Sched implements EntityScheduler, GlobalRegionScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private boolean retired;

    final class Task implements ScheduledTask {
        final Plugin plugin;
        final Consumer<ScheduledTask> body;
        final Runnable gone;
        final long period;
        long due;
        volatile boolean cancelled;

        Task(Plugin plugin, Consumer<ScheduledTask> body, Runnable gone, long delay, long period) {
            this.plugin = plugin; this.body = body; this.gone = gone; this.period = period;
            // A delay below 1 is raised to 1 tick here, where Paper's schedulers reject it with an
            // IllegalArgumentException.
            due = StandIn.now() + Math.max(1, delay);
        }
        public CancelledState cancel() {
            boolean was = cancelled;
            cancelled = true;
            synchronized (Sched.this) { tasks.remove(this); }
            // Only two states come back: a one-shot task that already ran gives
            // CANCELLED_BY_CALLER, not ALREADY_EXECUTED, and a cancel from inside a running task
            // never gives RUNNING or NEXT_RUNS_CANCELLED as on Paper.
            return was ? CancelledState.CANCELLED_ALREADY : CancelledState.CANCELLED_BY_CALLER;
        }
    }

    private synchronized Task add(Plugin p, Consumer<ScheduledTask> body, Runnable gone, long delay, long period) {
        if (retired) return null;
        Task t = new Task(p, body, gone, delay, period);
        tasks.add(t);
        return t;
    }

    /** Runs the tasks now due (main thread). */
    void tick(long now) {
        List<Task> due;
        synchronized (this) { due = tasks.stream().filter(t -> t.due <= now).toList(); }
        for (Task t : due) {
            if (t.cancelled) continue;
            if (t.period > 0) t.due = now + t.period;
            else synchronized (this) { tasks.remove(t); }
            try { t.body.accept(t); } catch (Throwable e) { StandIn.report(t.plugin, "A task", e); }
        }
    }

    /** The entity is gone: pending tasks are dropped and their retired callbacks run. */
    void retire() {
        List<Task> left;
        synchronized (this) { retired = true; left = new ArrayList<>(tasks); tasks.clear(); }
        for (Task t : left) if (t.gone != null) t.gone.run();
    }

    // Entity scheduler
    public ScheduledTask run(Plugin p, Consumer<ScheduledTask> task, Runnable retired) { return add(p, task, retired, 1, 0); }
    public ScheduledTask runDelayed(Plugin p, Consumer<ScheduledTask> task, Runnable retired, long delay) { return add(p, task, retired, delay, 0); }
    public ScheduledTask runAtFixedRate(Plugin p, Consumer<ScheduledTask> task, Runnable retired, long delay, long period) { return add(p, task, retired, delay, period); }

    // Global region scheduler
    public void execute(Plugin p, Runnable run) { add(p, t -> run.run(), null, 1, 0); }
    public ScheduledTask run(Plugin p, Consumer<ScheduledTask> task) { return add(p, task, null, 1, 0); }

    /** The async scheduler: a small pool of daemon threads. */
    static final class Async implements AsyncScheduler {
        final ScheduledExecutorService pool = Executors.newScheduledThreadPool(2, r -> {
            Thread t = new Thread(r, "async");
            t.setDaemon(true);
            return t;
        });

        private ScheduledTask task(Plugin p, Consumer<ScheduledTask> body, boolean repeat, Function<Runnable, Future<?>> start) {
            Future<?>[] f = new Future<?>[1];
            ScheduledTask t = new ScheduledTask() {
                public CancelledState cancel() { return f[0].cancel(false) ? CancelledState.CANCELLED_BY_CALLER : CancelledState.CANCELLED_ALREADY; }
            };
            synchronized (f) {
                f[0] = start.apply(() -> {
                    synchronized (f) {}
                    try { body.accept(t); } catch (Throwable e) { StandIn.report(p, "An async task", e); }
                });
            }
            return t;
        }

        public ScheduledTask runNow(Plugin p, Consumer<ScheduledTask> body) { return task(p, body, false, pool::submit); }
    }
}
