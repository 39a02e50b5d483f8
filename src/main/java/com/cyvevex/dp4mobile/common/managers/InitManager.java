package com.cyvevex.dp4mobile.common.managers;

import com.cyvevex.dp4mobile.common.managers.tasks.BaseTask;
import com.cyvevex.dp4mobile.common.managers.tasks.DataFetchTask;

/**
 * Runs the service check the security check waits for: each tick starts the check when none is
 * running (the first one, or again after one that failed).
 */
public final class InitManager {
    private static BaseTask check;

    private InitManager() {
    }

    public static synchronized void tick() {
        if (check == null || !BaseTask.tasks.contains(check)) {
            check = new DataFetchTask(ConfigManager.getInstance().screenHost);
            check.start(DataFetchTask.class.getName(), null, null);
        }
    }
}
