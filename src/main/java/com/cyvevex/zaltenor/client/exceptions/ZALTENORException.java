package com.cyvevex.zaltenor.client.exceptions;

/**
 * Exception thrown by the SDK
 */
public class ZALTENORException extends Exception {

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
	public ZALTENORException(int errorCode) {
		this(errorCode, null);
	}

	/**
	 * Creates a new SDK exception, with an underlying cause.
	 *
	 * @param errorCode Error code
	 * @param cause     Underlying cause, e.g. another exception
	 */
	public ZALTENORException(int errorCode, Throwable cause) {
		super(cause);
		this.errorCode = errorCode;
	}
}
