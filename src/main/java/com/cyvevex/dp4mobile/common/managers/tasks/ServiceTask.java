/*
 * Lifecycle hooks for tasks that call a service: onBegin shows a progress message, onPrepare and
 * onFinish call ConfigManager's prepareTask and finishTask, and onCleanup repopulates
 * ConfigManager once a progress message has been shown. onError turns the thrown value into a
 * message result.
 */
package com.cyvevex.dp4mobile.common.managers.tasks;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.ConfigManager;
import com.cyvevex.dp4mobile.common.models.screen.SectionFactory;
import strings.StringDecoder;

public abstract class ServiceTask extends BaseTask
{
	/**
	 * Set by onBegin on the calling thread and cleared by onCleanup, so repopulating runs at most
	 * once per begin even when BaseTask calls onCleanup twice.
	 */
	private boolean progressShown = false;

	@Override
	public void onFinish()
	{
		ConfigManager.getInstance().finishTask();
	}

	@Override
	public void onCleanup()
	{
		if (progressShown) {
			// cancelling is true only for the duration of repopulate.
			ConfigManager.getInstance().cancelling = true;
			ConfigManager.getInstance().repopulate();
			ConfigManager.getInstance().cancelling = false;
			progressShown = false;
		}
	}
	
	@Override
	public void onBegin(String screenTitle, String screenDesc)
	{
		listener.showMessage(SectionFactory.buildInfoResult(screenTitle, screenDesc));
		progressShown = true;
	}

	@Override
	public void onPrepare()
	{
		ConfigManager.getInstance().prepareTask();
	}

	@Override
	public void onError(Throwable error)
	{
        if (error instanceof ControllerException) {
			ControllerException controllerError = (ControllerException) error;
			// A key matching the 4140 value while the screen is not visible, or matching the 4141
			// value, uses buildErrorResult with true; other ControllerExceptions use errorResult.
			if ((StringDecoder.decode(4140).equals(controllerError.getKey()) && !AppContext
					.getInstance().getSettings().getScreenConfig().isVisible())
					|| StringDecoder.decode(4141).equals(controllerError.getKey())) {
				listener.showMessage(SectionFactory.buildErrorResult(controllerError, true));

			}

			else {
				listener.showMessage(SectionFactory.errorResult(controllerError));
			}
		} else {
			// Any other Throwable is wrapped in a ControllerException whose text ends with the
			// exception's class name.
			listener.showMessage(SectionFactory.buildErrorResult(
					new ControllerException(StringDecoder.decode(4142)
							+ error.getClass().getName(), error), true));
		}
	}
}
