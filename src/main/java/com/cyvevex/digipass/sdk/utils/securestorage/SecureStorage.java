/*
 * Exposes a named encrypted key-value storage on top of FallbackSecureStore, moving entries from
 * an older keystore-backed file into it when one exists. Strings and byte arrays live in two
 * separate maps of the store. get and remove consult both maps so they can report a missing key or
 * a key of the wrong type, and unexpected failures are wrapped as error -4300. upgrade persists
 * the store through save, and the static delete removes the files for a storage name.
 */
package com.cyvevex.digipass.sdk.utils.securestorage;

import android.content.Context;
import android.os.Build;

import com.cyvevex.digipass.sdk.utils.securestorage.backend.FallbackSecureStore;
import com.cyvevex.digipass.sdk.utils.securestorage.backend.KeystoreSecureStore;
import com.cyvevex.digipass.sdk.utils.securestorage.backend.NameValidator;

import java.util.HashMap;
import java.util.Map;

public class SecureStorage {

    // Store holding the encrypted entries.
    public final FallbackSecureStore store;


    public static SecureStorage create(String storageName, String masterPassword, int iterations, Context context) throws SecureStorageSDKException {
        return new SecureStorage(storageName, masterPassword, iterations, context);
    }

    /**
     * On API 23 and later, an existing keystore file with this name is opened with the master
     * password and migrated; the migration saves the new store and deletes the old file. Otherwise
     * the fallback store is opened directly.
     */
    public SecureStorage(String storageName, String masterPassword, int iterations, Context context) throws SecureStorageSDKException {

        // An existing keystore-backed storage is migrated to the fallback store
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (KeystoreSecureStore.exists(storageName, context))) {
            KeystoreSecureStore keyStoreSecureStore = new KeystoreSecureStore(storageName, masterPassword, context);
            this.store = keyStoreSecureStore.migrate(masterPassword, iterations, context);
        } else {
            this.store = new FallbackSecureStore(storageName, masterPassword, iterations, context);
        }
    }

    /**
     * Decrypts every entry into one map: string entries become String values decoded with the
     * platform default charset, and byte entries stay byte arrays. A key present in both maps ends
     * up with its byte value, because that loop runs second.
     */
    public Map<String, Object> readAll() throws SecureStorageSDKException {
        try {
            Map<String, Object> entries = new HashMap<>();
            for (Map.Entry<String, FallbackSecureStore.StoredValue> entry : store.stringEntries.entrySet()) {
                entries.put(entry.getKey(), new String(store.decryptValue(entry.getValue())));
            }
            for (Map.Entry<String, FallbackSecureStore.StoredValue> entry : store.byteEntries.entrySet()) {
                entries.put(entry.getKey(), store.decryptValue(entry.getValue()));
            }
            return entries;
        } catch (Exception e) {
            throw new SecureStorageSDKException(-4300, e);
        }
    }

    public void putString(String key, String value) throws SecureStorageSDKException {
        store.putString(key, value);
    }

    public void putBytes(String key, byte[] value) throws SecureStorageSDKException {
        store.putBytes(key, value);
    }

    /**
     * Removes a key from whichever map holds it, checking the string map first; a key in neither
     * map throws -4311. Only the store's in-memory maps change here.
     */
    public void remove(String key) throws SecureStorageSDKException {
        try {
            try {
                NameValidator.checkKey(key);
                if (store.stringEntries.containsKey(key)) {
                    store.stringEntries.remove(key);
                } else {
                    if (!store.byteEntries.containsKey(key)) {
                        throw new SecureStorageSDKException(-4311);
                    }
                    store.byteEntries.remove(key);
                }
            } catch (SecureStorageSDKException e) {
                throw e;
            } catch (Exception e) {
                throw new SecureStorageSDKException(-4300, e);
            }
        } catch (Throwable thrown) {
            // sneakyThrow rethrows the caught SecureStorageSDKException (or any other throwable)
            // unchanged. Callers receive it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns a string entry. A key stored as bytes throws -4315 and a missing key throws -4311,
     * checked in that order.
     */
    public String get(String key) throws SecureStorageSDKException {
        try {
            try {
                NameValidator.checkKey(key);
                if (store.byteEntries.containsKey(key)) {
                    throw new SecureStorageSDKException(-4315);
                }
                if (!store.stringEntries.containsKey(key)) {
                    throw new SecureStorageSDKException(-4311);
                }
                FallbackSecureStore.StoredValue value = store.stringEntries.get(key);
                return new String(store.decryptValue(value));
            } catch (SecureStorageSDKException e) {
                throw e;
            } catch (Exception e) {
                throw new SecureStorageSDKException(-4300, e);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Writes the store out with the given master password and iteration count, which may differ
     * from those it was opened with.
     */
    public void upgrade(String masterPassword, int iterations, Context context) throws SecureStorageSDKException {
        this.store.save(masterPassword, iterations, context);
    }

    /**
     * On API 23 and later, a keystore delete that fails with -4304 (File.delete returned false,
     * which includes the file not existing) falls back to deleting the fallback storage. Any other
     * error propagates.
     */
    public static void delete(String storageName, Context context) throws SecureStorageSDKException {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            try {
                KeystoreSecureStore.deleteFile(storageName, context);
            } catch (SecureStorageSDKException secureStorageSDKException) {
                if (secureStorageSDKException.getErrorCode() == -4304) {
                    FallbackSecureStore.delete(storageName, context);
                } else {
                    throw secureStorageSDKException;
                }

            }

        } else {
            FallbackSecureStore.delete(storageName, context);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and T is erased, so the original throwable escapes as it is; the
        // caller's throw of the returned value is never reached.
        throw (T) thrown;
    }
}
