package com.cyvevex.dp4mobile.common.exceptions;

/**
 * The activation data (FAD) could not be parsed; the code says why.
 */
public class FadParseException extends Exception {

    private static final long serialVersionUID = 0L;

    public final int errorCode;

    public FadParseException(int errorCode) {
        this.errorCode = errorCode;
    }
}
