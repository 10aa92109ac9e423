// Stand-in for the Bukkit API: a scheduled task, run by the server's ticks until it is cancelled.
package org.bukkit.scheduler;

public class BukkitTask {
    private final Runnable task;
    private final long period;
    private long nextTick;
    private boolean cancelled;

    /** A period of 0 runs the task once. */
    public BukkitTask(Runnable task, long nextTick, long period) {
        this.task = task;
        this.nextTick = nextTick;
        this.period = period;
    }

    public void cancel() { cancelled = true; }

    public boolean isCancelled() { return cancelled; }

    /** Runs the task if it is due at this tick. */
    public void tick(long now) {
        if (cancelled || now < nextTick) return;
        if (period > 0) nextTick += period;
        else cancelled = true;
        task.run();
    }
}
