/*
 * Collects Tasks from any thread and runs them in insertion order when runAll is called. Adding
 * and draining share one lock, but tasks run outside it.
 */
package com.lannolor.agave;

import java.util.Vector;

final class TaskQueue {

    private final Object lock;
    private Vector tasks;

    public TaskQueue() {
        lock = new Object();
        tasks = new Vector();
    }

    public final void addTask(Task task) {
        synchronized (lock) {
            tasks.addElement(task);
        }
    }

    /**
     * A task added while others run lands in the emptied list and waits for the next runAll.
     */
    public final void runAll() {
        Task[] pending = drainTasks();
        for (int idx = 0; idx < pending.length; idx++) {
            pending[idx].execute();
        }
    }

    private Task[] drainTasks() {
        Task[] pending;
        synchronized (lock) {
            pending = new Task[tasks.size()];
            tasks.copyInto(pending);
            tasks.removeAllElements();
        }
        return pending;
    }
}
