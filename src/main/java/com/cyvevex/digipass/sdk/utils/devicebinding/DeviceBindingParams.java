/*
 * Holds the inputs of one device binding request: the secret and the context are fixed when the
 * object is built, while the two identifier flags start false and are switched on through their
 * setters before the object is handed over.
 */
package com.cyvevex.digipass.sdk.utils.devicebinding;

import android.content.Context;

/**
 * Input of DeviceBindingManager.getDeviceBinding: the merchant secret, the context and which
 * device identifiers take part in the binding.
 */
public class DeviceBindingParams
{
	private final String secret;
	private final Context context;
	/**
	 * Both flags read false unless their setter is called with true.
	 */
	private boolean androidIdEnabled;
	private boolean deviceIdEnabled;

	public DeviceBindingParams(String secret, Context context)
	{
		this.secret = secret;
		this.context = context;
	}

	public String getSecret()
	{
		return secret;
	}

	public Context getContext()
	{
		return context;
	}

	public boolean isAndroidIdEnabled()
	{
		return androidIdEnabled;
	}

	public void setAndroidIdEnabled(boolean androidIdEnabled)
	{
		this.androidIdEnabled = androidIdEnabled;
	}

	public boolean isDeviceIdEnabled()
	{
		return deviceIdEnabled;
	}

	public void setDeviceIdEnabled(boolean deviceIdEnabled)
	{
		this.deviceIdEnabled = deviceIdEnabled;
	}
}
