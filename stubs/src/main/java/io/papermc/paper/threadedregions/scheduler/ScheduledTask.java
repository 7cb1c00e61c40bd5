// Stand-in for Paper's io.papermc.paper.threadedregions.scheduler.ScheduledTask (only what Vigil calls).
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
    CancelledState cancel();

    /**
     * Paper's enum also has RUNNING, ALREADY_EXECUTED and NEXT_RUNS_CANCELLED states.
     */
    enum CancelledState { CANCELLED_BY_CALLER, CANCELLED_ALREADY }
}
