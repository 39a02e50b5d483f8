package com.cyvevex.dp4mobile.common.models.settings;

/**
 * App-wide settings read by the prompts: whether the password is numeric (a PIN).
 */
public class Settings {
    private static boolean numericPassword;

    public static boolean isNumericPassword() {
        return numericPassword;
    }
}
