package com.cyvevex.dp4mobile.common.utils;

/**
 * Checks on text the user types for a transaction.
 */
public final class InputChecks {

    private InputChecks() {
    }

    /** Text is allowed when it holds none of the markup and script characters < > " ' & \ ; %. */
    public static boolean isAllowed(String text) {
        return !text.matches(".*[<>\"'&\\\\;%].*");
    }
}
