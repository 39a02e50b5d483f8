/*
 * Carries an integer error code and an optional cause, kept in its own field and returned by
 * getCause rather than passed to Exception.
 */
package com.cyvevex.digipass.sdk.utils.clientscore;

public class ClientScoreSDKException extends Exception
{
	private int errorCode;
	private Throwable cause;

	public int getErrorCode()
	{
		return errorCode;
	}

	public ClientScoreSDKException(int errorCode)
	{
		this(errorCode, null);
	}

	public ClientScoreSDKException(int errorCode, Throwable cause)
	{
		this.errorCode = errorCode;
		this.cause = cause;
	}

	@Override
	public Throwable getCause()
	{
		return cause;
	}
}
