package com.cyvevex.dp4mobile.common.managers;

/**
 * Guards the biometric step of the flows: it is skipped (the PIN typed on the screen is used)
 * where biometrics cannot authenticate, and from the time a PIN read back after biometrics was
 * missing.
 */
public final class ValueGuard {
    private static boolean blocked;

    private ValueGuard() {
    }

    public static boolean isBlocked() {
        return blocked || !BiometricKeyManager.instance.canAuthenticate();
    }

    /** The PIN read back after biometrics: without one the biometric step is skipped from now on. */
    public static void check(String value) {
        if (value == null || value.isEmpty()) {
            blocked = true;
        }
    }
}
