/*
 * Fetches remote data for the screen configured in settings and decides how the flow continues.
 * performWork tags the request with the serial number of the first active session and stores the
 * response, or an empty table when the request fails and online access is not required.
 * completeWork reads one response value: a missing, empty or one specific value continues the
 * flow, while other values either throw a configured error or show the default section, depending
 * on whether the screen is visible.
 */
package com.cyvevex.dp4mobile.common.managers.tasks;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.ConfigManager;
import com.cyvevex.dp4mobile.common.managers.ServiceGateway;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.models.content.element.Element;
import com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates;
import com.cyvevex.dp4mobile.common.models.config.settings.ScreenConfig;
import com.cyvevex.dp4mobile.common.models.screen.SectionFactory;
import com.cyvevex.dp4mobile.common.models.screen.field.Section;
import com.cyvevex.dp4mobile.common.models.profile.Profile;
import com.cyvevex.dp4mobile.common.utils.SessionInfo;
import com.cyvevex.dp4mobile.common.utils.TextUtils2;
import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;
import app.ui.controller.screen.host.ScreenHost;
import strings.StringDecoder;

import java.util.Hashtable;
import java.util.List;

public class DataFetchTask extends ServiceTask
{
	/**
	 * Written by performWork and read by completeWork; an empty table stands for an offline
	 * result.
	 */
	private Hashtable<String, Object> responseData;

	public DataFetchTask(ScreenHost listener)
	{
		this.listener = listener;
	}

	@Override
	public void performWork() throws ControllerException 
	{
		ScreenConfig screenConfig = AppContext.getInstance().getSettings().getScreenConfig();
		Coordinates coordinates = screenConfig.getServiceConfig().createRequest();
		List<Profile> sessions = SessionManager.getStore().getProfiles();

		// Use the id of the first active session, if any
		String sid = StringDecoder.decode(4093);
		// The loop stops at the first match and skips null sessions: with profiles whose sessions
		// are inactive, active and active, sid becomes the second one's serial number.
		for (int nSession = 0; nSession < sessions.size(); nSession++) 
		{
			SessionInfo sessionInfo = sessions.get(nSession).getSession();
			
			if ((sessionInfo != null) 
				&& (sessionInfo.isActive())) 
			{
				sid = sessionInfo.getSerialNumber();
				break;
			}
		}

		TextUtils2.putParam(coordinates, StringDecoder.decode(4094), sid);

		try 
		{
			responseData = ServiceGateway.instance().request(coordinates, screenConfig);
		} 
		catch (ControllerException ex) 
		{
			// When online data is required, the caught exception is replaced by one carrying the
			// error text configured under the 4095 key.
			if (AppContext.getInstance().getSettings().getScreenConfig().isOnlineRequired()) 
			{
				Element config = AppContext.getInstance().getSettings().getScreenConfig();
				String errorTitle = StringDecoder.decode(4095);
				String errorMsg = config.getError(errorTitle).getText();
				throw new ControllerException(errorTitle, errorMsg);
			}
			else 
			{
				// An empty table makes completeWork find no response and continue the flow.
				responseData = new Hashtable<String, Object>();
			}
		}
	}

	@Override
	public void completeWork() throws ControllerException
	{
		String response = (String) responseData.get(StringDecoder.decode(4096));
		
		ConfigManager configManager = ConfigManager.getInstance();
		ScreenConfig screenConfig = AppContext.getInstance().getSettings().getScreenConfig();
		
		// The state is set before any branch, so it is in place even when an error is thrown
		// below.
		listener.setState(45);
		
		// Only a non-empty response that differs from the 4097 value is examined. Anything
		// else continues the flow.
		if (!ByteStringUtils.isNullOrEmpty(response)
				&& (response.compareTo(StringDecoder.decode(4097)) != 0))
		{
			boolean visible = screenConfig.isVisible();
			String matchedResponse = StringDecoder.decode(4098);
			String matchedErrorTitle = StringDecoder.decode(4099);
			
			// When the screen is not visible every value examined here throws: the 4098 value gets
			// the 4099 error and any other value the 4100 error.
			if (!visible) 
			{
				if (response.compareTo(matchedResponse) == 0) 
				{
					String errMessage = AppContext.getInstance().getSettings().getScreenConfig().getError(matchedErrorTitle).getText();
					throw new ControllerException(matchedErrorTitle, errMessage);
				}
				
				Element config = AppContext.getInstance().getSettings().getScreenConfig();
				String errTitle = StringDecoder.decode(4100);
				String errMessage = config.getError(errTitle).getText();
				throw new ControllerException(errTitle, errMessage);
			}
			
			// When visible, the 4098 value still throws the same error, and any other value shows
			// the default section as a choice.
			if (response.compareTo(matchedResponse) == 0) 
			{
				String errMessage = AppContext.getInstance().getSettings().getScreenConfig().getError(matchedErrorTitle).getText();
				throw new ControllerException(matchedErrorTitle, errMessage);
			}
			
			Section section = SectionFactory.buildDefaultSection();
			listener.showChoice(section);
		} 
		else 
		{
			configManager.continueFlow();
		}
	}
}
