package com.cyvevex.dp4mobile.common.managers;

import com.cyvevex.dp4mobile.common.managers.tasks.DataFetchTask;

/**
 * Runs the service check the security check waits for (InitWaitTask, on its thread): each tick
 * asks the service; a passed check adds the worker the wait ends on (ConfigManager.continueFlow),
 * a failed one is asked again on the next tick.
 */
public final class InitManager {

    private InitManager() {
    }

    public static void tick() {
        DataFetchTask check = new DataFetchTask(ConfigManager.getInstance().screenHost);
        try {
            check.performWork();
            check.completeWork();
        } catch (Exception e) {
            // not passed: the next tick asks again
        }
    }
}
