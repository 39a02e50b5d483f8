/*
 * Exception carrying an integer error code, whose message is a decoded prefix followed by that
 * code.
 */
package com.cyvevex.digipass.sdk.utils.geolocation;

import strings.StringDecoder;

public class GeolocationSDKException extends Exception
{
	private int errorCode;

	public GeolocationSDKException(int errorCode)
	{
		// Supplies a fresh Throwable so getCause is never null for this constructor.
		this(errorCode, new Throwable());
	}

	public GeolocationSDKException(int errorCode, Throwable innerException)
	{
		super(innerException);
		this.errorCode = errorCode;
	}

	@Override
	public Throwable getCause()
	{
		return super.getCause();
	}

	@Override
	public String getMessage()
	{
		return StringDecoder.decode(1648) + errorCode;
	}
}
