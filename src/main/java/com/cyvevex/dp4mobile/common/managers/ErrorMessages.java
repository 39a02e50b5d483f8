package com.cyvevex.dp4mobile.common.managers;

/**
 * Texts for the error codes the SDKs report.
 */
public final class ErrorMessages {

    private ErrorMessages() {
    }

    /**
     * The message shown for an SDK error code: the code itself, which identifies the failure.
     */
    public static String getMessage(int code) {
        return Integer.toString(code);
    }
}
