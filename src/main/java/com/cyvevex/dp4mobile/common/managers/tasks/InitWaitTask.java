package com.cyvevex.dp4mobile.common.managers.tasks;

import com.cyvevex.dp4mobile.common.managers.ConfigManager;
import com.cyvevex.dp4mobile.common.managers.InitManager;
import com.cyvevex.dp4mobile.common.managers.WorkerPool;
import app.ui.controller.screen.host.ScreenHost;

/** Waits for the initialization process to be completed, polling every 500 ms. */
public class InitWaitTask extends ServiceTask {
  /**
   * Creates new task delegating to given screen.
   *
   * @param screenCallback Async screen/fragment to notify on completion.
   */
  public InitWaitTask(ScreenHost screenCallback) {
    this.listener = screenCallback;
  }

  @Override
  public void performWork() {
    WorkerPool pool = WorkerPool.instance();
    // Polls until the pool reports at least one worker, calling tick each round; there is no
    // timeout.
    while (pool.count() == 0) {
      try {
        InitManager.tick();
        // wait requires holding this object's monitor, or it throws IllegalMonitorStateException;
        // an interrupt cancels the task.
        synchronized (this) {
          wait(500L);
        }
      } catch (InterruptedException e) {
        cancelled = true;
        return;
      }
    }
  }

  @Override
  public void completeWork() {
    // Reached only after the pool reports a worker.
    ConfigManager.getInstance().getCurrentFlow().onReady();
  }
}
