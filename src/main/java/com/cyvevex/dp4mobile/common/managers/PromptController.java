package com.cyvevex.dp4mobile.common.managers;

import java.util.Map;

/**
 * Asks the user for a PIN or password. The result is a code (0 value typed, 1 error, 2 cancelled)
 * with the typed value.
 */
public abstract class PromptController {
    public static PromptController instance;

    public abstract Map.Entry<Integer, String> prompt(String title, String rightButton, String leftButton);
}
