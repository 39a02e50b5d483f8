package com.cyvevex.dp4mobile.common.exceptions;

/**
 * Error raised by the controller layer: an optional error key (the configuration key of the
 * error text) and the message shown to the user.
 */
public class ControllerException extends Exception {

    private static final long serialVersionUID = 0L;

    /** Error key, null when the exception carries only a message. */
    private final String key;

    public ControllerException(String message) {
        super(message);
        this.key = null;
    }

    public ControllerException(String key, String message) {
        super(message);
        this.key = key;
    }

    public ControllerException(String message, Throwable cause) {
        super(message, cause);
        this.key = null;
    }

    public String getKey() {
        return key;
    }

    public String getCode() {
        return getKey();
    }

    public String getErrorCode() {
        return getKey();
    }
}
