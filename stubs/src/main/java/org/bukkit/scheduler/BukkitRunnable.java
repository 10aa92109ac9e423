// Stand-in for the Bukkit API: a task that schedules itself; a delay of 0 still waits for the next tick.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public BukkitTask runTaskTimer(JavaPlugin plugin, long delay, long period) {
        return task = Bukkit.getServer().schedule(this, delay, period);
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, long delay) {
        return task = Bukkit.getServer().schedule(this, delay, 0);
    }

    public void cancel() { task.cancel(); }
}
