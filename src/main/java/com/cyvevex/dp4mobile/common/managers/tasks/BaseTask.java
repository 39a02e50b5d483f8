/*
 * Base for background tasks: execute runs onBegin, registers the task and calls onPrepare on the
 * calling thread, then starts a named thread that runs performWork and then completeWork. A static
 * registry of live tasks lets cancelAll mark every registered task as cancelled at once. From the
 * point a task is seen as cancelled, its thread skips the remaining hooks, error reporting
 * included.
 */
package com.cyvevex.dp4mobile.common.managers.tasks;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.flow.PendingTransactionController;
import app.ui.controller.screen.host.ScreenHost;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTask {
	
	/**
	 * Within this class every access goes through the synchronized static methods.
	 */
	public static List<BaseTask> tasks = new ArrayList<BaseTask>();  
	
	/**
	 * Volatile because cancelAll sets it from another thread while the worker thread reads it.
	 */
	public volatile boolean cancelled;
	
	public ScreenHost listener;
	
	public static synchronized void register(BaseTask task)
	{
		tasks.add(task);
	}

	public static synchronized void cancelAll()
	{
		for(int i = 0 ; i < tasks.size() ; i++)
		{
			tasks.get(i).cancelled = true;
		}
		// The list is cleared here because cancelled threads never unregister themselves.
		tasks.clear();
	}

	public static synchronized void unregister(BaseTask task)
	{
		tasks.remove(task);
	}

	public boolean isCancelled()
	{
		return this.cancelled;
	}
	
	public void start(String threadName, String screenTitle, String screenDesc)
	{
		execute(threadName, screenTitle, screenDesc, true);
	}

	public void execute(String threadName, String screenTitle, String screenDesc,
						boolean launchPinInputScreen)
	{
		this.onBegin(screenTitle, screenDesc);
		BaseTask task = this;
		register(task);
		
		this.onPrepare();
		Thread th = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
		            performWork();

					// A task cancelled during performWork returns here with no cleanup, completion
					// or finish.
					if (isCancelled()) {
                        return;
                    }

					// onCleanup runs before completeWork and runs again in the catch block if
					// completeWork throws, so implementations must tolerate a second call.
					onCleanup();
					completeWork();

				} catch(Throwable throwable)
		        {
		        	// Any Throwable, runtime errors included, is reported through onError unless
		        	// the task was cancelled.
		        	if (!isCancelled()) {
						onCleanup();

						//Reset Global flags here during an exception
						PendingTransactionController.skipUpdate = false;
						PendingTransactionController.needsRefresh = true;

						onError(throwable);
					}
		        }
				
		        // Reached after success or after a handled error; finishing and unregistering
		        // happen only if the task is still not cancelled.
		        if (!isCancelled()) {
					onFinish();
					unregister(task);
				}
			}
		};
		
		th.setName(threadName);
		th.start();
	}
	
	public abstract void onBegin(String screenTitle, String screenDesc);
	public abstract void onPrepare();
	public abstract void performWork() throws ControllerException;
	public abstract void completeWork() throws ControllerException;
	public abstract void onError(Throwable error);
	public abstract void onFinish();
	public abstract void onCleanup();
}
