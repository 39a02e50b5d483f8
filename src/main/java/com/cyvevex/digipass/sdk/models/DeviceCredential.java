package com.cyvevex.digipass.sdk.models;

import com.cyvevex.digipass.sdk.obfuscated.SecurityParameters;
import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;

import java.nio.charset.StandardCharsets;

/**
 * A device's credential: its identifier and the keys it keeps locked in {@link #parameters}.
 */
public class DeviceCredential {
    private final String identifier;
    public SecurityParameters parameters = new SecurityParameters();

    public DeviceCredential(String identifier) {
        this.identifier = identifier;
    }

    public static String getIdentifier(DeviceCredential that) {
        return that.identifier;
    }

    /**
     * Derives the 16-byte key that unlocks the stored keys: PBKDF2 (HMAC id 3) of the text, salted
     * with the identifier bytes followed by the given hex key. Null when the derivation fails.
     */
    public static byte[] deriveKey(byte[] idBytes, DeviceCredential that, String text, String hexKey) {
        byte[] key = ByteStringUtils.decodeHex(hexKey);
        byte[] salt = new byte[idBytes.length + key.length];
        System.arraycopy(idBytes, 0, salt, 0, idBytes.length);
        System.arraycopy(key, 0, salt, idBytes.length, key.length);
        return ByteStringUtils.deriveKey((byte) 3, text.getBytes(StandardCharsets.UTF_8), salt, 1000, 16).getData();
    }
}
