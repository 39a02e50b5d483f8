package com.cyvevex.digipass.sdk.utils.securestorage;

import decoder.StringDecoder;

/**
 * Exception thrown by the SDK
 */
public class SecureStorageSDKException extends Exception {

	private static final long serialVersionUID = 0L;

	/** Error code */
	public final int errorCode;

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Creates a new SDK exception.
	 *
	 * @param errorCode Error code
	 */
	public SecureStorageSDKException(int errorCode) {
		// With a null cause, getCause() returns null and the message is null.
		this(errorCode, null);
	}

	/**
	 * Creates a new SDK exception, with an underlying cause.
	 *
	 * @param errorCode Error code
	 * @param cause     Underlying cause, e.g. another exception
	 */
	public SecureStorageSDKException(int errorCode, Throwable cause) {
		// Exception(Throwable) sets the message to cause.toString() when a cause is given.
		super(cause);
		this.errorCode = errorCode;
	}

	static {
		// Runs once when the class loads, before any instance is created.
		StringDecoder.init(SecureStorageSDKException.class, 152);
	}
}
