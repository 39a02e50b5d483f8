/*
 * Drives one screen flow through a ScreenHost, which every UI call uses and which setContext can
 * swap. Subclasses supply proceed and handleStep. Unless overridden, begin, completeWork and
 * onReady all lead back to proceed. launchSecurityCheck starts an InitWaitTask only when the
 * worker pool is idle and otherwise completes at once, so completion runs either immediately or
 * when the task reports ready. onFinish and resetAndNavigate share the reset of ContextDataManager
 * and ConfigManager state.
 */
package com.cyvevex.dp4mobile.common.managers.flow;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.ConfigManager;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.WorkerPool;
import com.cyvevex.dp4mobile.common.managers.tasks.BaseTask;
import com.cyvevex.dp4mobile.common.managers.tasks.InitWaitTask;
import com.cyvevex.dp4mobile.common.models.content.element.Element;
import com.cyvevex.dp4mobile.common.models.screen.ScreenFlags;
import com.cyvevex.dp4mobile.common.models.screen.SectionFactory;

import app.ui.controller.screen.host.ScreenHost;
import strings.StringDecoder;

public abstract class FlowController {
	public ScreenHost context;
    
    public FlowController(ScreenHost caller) {
        context = caller;
    }

	/**
	 * Only clears the shared context data and resets ConfigManager for this host; it shows
	 * nothing, so callers follow it with their own navigation call.
	 */
	public void resetAndNavigate() {
		ContextDataManager.clear();
		ConfigManager.getInstance().resetState(context);
	}
    
    public abstract void handleStep(final int result);
    
    public void onResult(final int result) {
    }
    
    public void onFinish() {
        try {
            // When ScreenFlags already reports the flow finished, nothing is reset or finished; a
            // ControllerException from either call is shown on the host.
            if (!ScreenFlags.isFinished()) {
                resetAndNavigate();
                ConfigManager.getInstance().finish();
            }
        }
        catch (final ControllerException e) {
            context.showError(SectionFactory.errorResult(e));
        }
    }
    
    public abstract void proceed();
    
    public void begin() {
    	proceed();
    }
    
    public void launchSecurityCheck() {
		// Test if other threads are running
		if (WorkerPool.getInstance().activeCount() == 0) {
			// Start the initialization task
			BaseTask task = new InitWaitTask(context);
			Element e = AppContext.getInstance().getElement();
			// One decoded key picks the progress text from the current element and is also passed
			// to the task alongside that text.
			final String key = StringDecoder.decode(289);
			task.start(InitWaitTask.class.getName(), e.getField(key).getValue(), key);
		}
		else {
			completeWork();
		}
	}
    
    /** Starts a task that the code gives no text of its own, under the security check's progress text. */
    public static void start(BaseTask task) {
        final String key = StringDecoder.decode(289);
        task.start(task.getClass().getName(), AppContext.getInstance().getElement().getField(key).getValue(), key);
    }

    /**
     * Does no work; it only returns the current host.
     */
    public ScreenHost performWork() {
        return context;
    }

    /**
     * Default completion proceeds; subclasses decide what that shows.
     */
    public void completeWork() {
        proceed();
    }
    
    public void setContext(final ScreenHost newContext) {
        context = newContext;
    }

    /** The security check has ended (InitWaitTask). */
    public void onReady() {
        completeWork();
    }
}
