package com.evdanix.module_library.application;

import android.os.Looper;
import android.os.MessageQueue;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Runs start-up tasks one at a time while the main looper is idle, so they do not hold up the
 * first frames.
 */
public class DelayInitDispatcher {

    private final Queue<Runnable> tasks = new LinkedList<>();

    private final MessageQueue.IdleHandler idleHandler = () -> {
        Runnable task = tasks.poll();
        if (task != null) {
            task.run();
        }
        return !tasks.isEmpty();
    };

    public DelayInitDispatcher addTask(Runnable task) {
        tasks.add(task);
        return this;
    }

    public void start() {
        Looper.getMainLooper().getQueue().addIdleHandler(idleHandler);
    }
}
