package com.cyvevex.dp4mobile.common.managers;

import java.util.Map;

/**
 * Biometric prompt and the keys it protects. authenticate gives a code (0 success, 1 error,
 * 2 cancelled, 3 fallback) with an optional message.
 */
public abstract class BiometricKeyManager {
    public static BiometricKeyManager instance;

    public abstract Map.Entry<Integer, String> authenticate(String title, int dialogImageResourceId,
            String dialogMessage, String userPromptMessage, String cancelButtonText, boolean onScreenConfirm);

    public abstract boolean canAuthenticate();

    public abstract boolean isBiometricSupported();

    public abstract boolean isBiometricAvailable();

    public abstract boolean isFallbackAllowed();

    public abstract void saveKey(String keyToSave, String keyId);

    public abstract String loadKey(String keyId);

    public abstract void deleteKey(String keyId);
}
