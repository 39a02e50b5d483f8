package com.cyvevex.message.exception;

/**
 * Exception thrown by the SDK
 */
public class SecureMessagingSDKException extends Exception {

	private static final long serialVersionUID = 0L;

	/** Error code */
	public final int errorCode;

	/**
	 * Creates a new SDK exception.
	 *
	 * @param errorCode Error code
	 */
	public SecureMessagingSDKException(int errorCode) {
		this(errorCode, null);
	}

	/**
	 * Creates a new SDK exception, with an underlying cause.
	 *
	 * @param errorCode Error code
	 * @param cause     Underlying cause, e.g. another exception
	 */
	public SecureMessagingSDKException(int errorCode, Throwable cause) {
		super(cause);
		this.errorCode = errorCode;
	}
}
