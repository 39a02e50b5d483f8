package com.cyvevex.digipass.sdk.utils.securestorage.backend;

import com.cyvevex.digipass.sdk.utils.securestorage.SecureStorageSDKException;

import java.io.File;

/**
 * Checks storage names and entry keys before they are used.
 */
public class NameValidator {

    /**
     * The storage name becomes part of a file name in the files dir, so it must be a plain,
     * non-empty name: -4302 otherwise.
     */
    public static void checkStorageName(String name) throws SecureStorageSDKException {
        if (name == null || name.isEmpty() || name.indexOf(File.separatorChar) >= 0) {
            throw new SecureStorageSDKException(-4302);
        }
    }

    /**
     * Entry keys must be non-empty: -4303 otherwise.
     */
    public static void checkKey(String key) throws SecureStorageSDKException {
        if (key == null || key.isEmpty()) {
            throw new SecureStorageSDKException(-4303);
        }
    }
}
