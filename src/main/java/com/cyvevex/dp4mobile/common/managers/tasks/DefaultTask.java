/*
 * Gives onBegin, onPrepare, onFinish and onCleanup empty bodies, so subclasses supply only the
 * work and error handling.
 */
package com.cyvevex.dp4mobile.common.managers.tasks;

public abstract class DefaultTask extends BaseTask 
{
	@Override
	public void onBegin(String screenTitle, String screenDesc)
	{
	}

	@Override
	public void onPrepare()
	{	
	}

	@Override
	public void onFinish()
	{
	}

	@Override
	public void onCleanup()
	{
	}
}
