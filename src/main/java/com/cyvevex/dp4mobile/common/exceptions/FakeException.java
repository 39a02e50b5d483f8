package com.cyvevex.dp4mobile.common.exceptions;

/**
 * Silent abort: the user cancelled, so the flow ends without showing an error.
 */
public class FakeException extends RuntimeException {

    private static final long serialVersionUID = 0L;
}
