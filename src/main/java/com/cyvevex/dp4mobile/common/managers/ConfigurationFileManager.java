package com.cyvevex.dp4mobile.common.managers;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.models.configuration.Profile;

import java.io.IOException;
import java.util.Arrays;

/**
 * The configuration files of earlier versions: the profile they hold and their removal.
 */
public abstract class ConfigurationFileManager {
    public static ConfigurationFileManager instance;

    public abstract void deletePrimary();

    public abstract void deleteBackup();

    public abstract Profile loadProfile() throws ControllerException, IOException;

    public abstract String loadText() throws IOException;

    public abstract int getKeyLength();

    /**
     * Recovers a key from the decrypted file: keys are kept padded to whole cipher blocks, and
     * keySize (0 when the file does not give it) is the key's own length, cut to when trim is set.
     */
    protected byte[] decryptValue(byte[] value, int keySize, boolean trim) throws ControllerException {
        return trim && keySize > 0 && keySize < value.length ? Arrays.copyOf(value, keySize) : value;
    }
}
