package com.cyvevex.dp4mobile.common.managers;

/**
 * Guards the biometric step of the flows: once a PIN read back after biometrics was missing, the
 * step is skipped and the PIN given on the screen is used.
 */
public final class ValueGuard {
    private static boolean blocked;

    private ValueGuard() {
    }

    public static boolean isBlocked() {
        return blocked;
    }

    /** The PIN read back after biometrics: without one the biometric step is skipped from now on. */
    public static void check(String value) {
        if (value == null || value.isEmpty()) {
            blocked = true;
        }
    }
}
