package com.cyvevex.digipass.sdk.utils.securestorage.backend;

/**
 * Helper handed to a KeystoreSecureStore when it is built; the store keeps it and asks nothing
 * of it.
 */
public class StorageDelegate {
}
