package com.cyvevex.dp4mobile.common.managers;

/**
 * The workers ready for the flows: one is added when the service check has passed
 * (ConfigManager.continueFlow). A flow whose security check finds none waits for one
 * (InitWaitTask).
 */
public final class WorkerPool {
    private static final WorkerPool instance = new WorkerPool();
    private int count;

    private WorkerPool() {
    }

    public static WorkerPool getInstance() {
        return instance;
    }

    public static WorkerPool instance() {
        return instance;
    }

    public synchronized int count() {
        return count;
    }

    public int activeCount() {
        return count();
    }

    public synchronized void add() {
        count++;
    }
}
