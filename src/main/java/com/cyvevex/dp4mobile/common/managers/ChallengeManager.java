package com.cyvevex.dp4mobile.common.managers;

import java.util.AbstractMap;
import java.util.Map;

/**
 * The biometric step of the flows, over BiometricKeyManager: biometrics unlock the PIN kept for
 * the token (0, then get reads it). Without a PIN kept, or where the device cannot authenticate
 * with biometrics, the PIN is asked instead (3).
 */
public final class ChallengeManager {
    private static final ChallengeManager instance = new ChallengeManager();

    private ChallengeManager() {
    }

    public static ChallengeManager getInstance() {
        return instance;
    }

    public Map.Entry<Integer, String> authenticate(String title, int mode, String message, String errorText,
            String buttonText, boolean pinKept) {
        if (!pinKept || !BiometricKeyManager.instance.canAuthenticate()) {
            return new AbstractMap.SimpleEntry<>(3, null);
        }
        return BiometricKeyManager.instance.authenticate(title, mode, message, errorText, buttonText, true);
    }

    /** The PIN kept for the token with this serial, or null. */
    public String get(String serial) {
        return BiometricKeyManager.instance.loadKey(serial);
    }
}
