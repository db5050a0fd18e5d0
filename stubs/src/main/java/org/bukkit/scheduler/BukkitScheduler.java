// Stand-in for the Bukkit server API (written for this project): tasks that the server runs on its
// main thread, counted in ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    /**
     * Returns nothing, where Bukkit returns a BukkitTask that can cancel the task.
     */
    public void runTask(Plugin plugin, Runnable task) {
        schedule(plugin, task, 1L, -1L);
    }

    public void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        schedule(plugin, task, Math.max(1L, delay), Math.max(1L, period));
    }

    /**
     * Callable from any thread; as on a server, a disabled plugin cannot schedule.
     */
    private synchronized void schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        if (!plugin.isEnabled()) {
            // Bukkit throws IllegalPluginAccessException here; this stub throws
            // IllegalStateException.
            throw new IllegalStateException("Plugin attempted to register task while disabled: " + plugin.getName());
        }
        tasks.add(new Task(plugin, runnable, currentTick + delay, period));
    }

    public synchronized void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    /**
     * Runs on the main thread once a tick: every task that is due, in the order scheduled. A task
     * that throws is logged and, if repeating, keeps its schedule.
     */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Task task : tasks) {
                if (task.nextTick <= currentTick) {
                    due.add(task);
                }
            }
        }
        for (Task task : due) {
            synchronized (this) {
                // An earlier task of this tick may have cancelled it.
                if (!tasks.contains(task)) {
                    continue;
                }
                if (task.period < 0) {
                    tasks.remove(task);
                } else {
                    task.nextTick = currentTick + task.period;
                }
            }
            try {
                task.runnable.run();
            } catch (RuntimeException exception) {
                task.plugin.getLogger().log(Level.WARNING, "Task threw an exception", exception);
            }
        }
    }

    private static final class Task {
        private final Plugin plugin;
        private final Runnable runnable;
        private long nextTick;
        private final long period;

        private Task(Plugin plugin, Runnable runnable, long nextTick, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.nextTick = nextTick;
            this.period = period;
        }
    }
}
