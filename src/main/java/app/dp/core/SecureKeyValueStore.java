/*
 * Backs SessionManager's key/value calls with one SecureStorage instance. open creates it from a
 * name, a password and the fixed value 320. remove, create, getAll, setBytes and setString all use
 * that instance, so open has to succeed first or they hit a null field. Each SDK exception is
 * rethrown as a ControllerException whose message is looked up from the SDK error code. wipe
 * deletes by name through the static SDK call and needs no open storage.
 */
package app.dp.core;

import android.content.Context;

import com.cyvevex.digipass.sdk.utils.securestorage.SecureStorageSDKException;
import com.cyvevex.digipass.sdk.utils.securestorage.SecureStorage;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.ErrorMessages;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.utils.SdkHelper;

import java.util.Hashtable;

/**
 * Key/Value persistence engine implementation using the secure storage SDK.
 */
public final class SecureKeyValueStore extends SessionManager {
    /**
     * Null until open succeeds; each open replaces it.
     */
    private SecureStorage storage;
    private final Context context;

    private SecureKeyValueStore(Context context) {
        this.context = context;
    }

    public static void install(Context context) {
        SessionManager.instance = new SecureKeyValueStore(context);
    }

    @Override
    public void remove(String key) throws ControllerException {
        try {
            storage.remove(key);
        } catch (SecureStorageSDKException e) {
            throw new ControllerException(ErrorMessages.getMessage(e.getErrorCode()));
        }
    }

    /**
     * Calls upgrade on the open storage with the given keypass, the same fixed value 320 and the
     * context.
     */
    @Override
    public void create(String keypass) throws ControllerException {
        try {
            storage.upgrade(keypass, 320, context);
        } catch (SecureStorageSDKException e) {
            throw new ControllerException(ErrorMessages.getMessage(e.getErrorCode()));
        }
    }

    @Override
    public void wipe(String name) throws ControllerException {
        try {
            SecureStorage.delete(name, context);
        } catch (SecureStorageSDKException e) {
            throw new ControllerException(ErrorMessages.getMessage(e.getErrorCode()));
        }
    }

    @Override
    public Hashtable getAll() throws ControllerException {
        try {
            // The returned table is a copy, so changes made to it don't reach the storage.
            return new Hashtable<>(storage.readAll());
        } catch (SecureStorageSDKException e) {
            throw new ControllerException(ErrorMessages.getMessage(e.getErrorCode()));
        }
    }

    @Override
    public String getName() {
        return SdkHelper
                .invokeSdk(strings.StringDecoder.decode(5020), strings.StringDecoder.decode(5021));
    }

    @Override
    public void open(String name, String password) throws SecureStorageSDKException, ControllerException {
        // On any first failure the open is retried once, and the storage is kept: a wrong password
        // or a passing error wipes nothing. Only the second failure is reported; the first
        // exception is dropped.
        keypass = password;
        try {
            storage = SecureStorage.create(name, password, 320, context);
        } catch (SecureStorageSDKException e1) {
            try {
                storage = SecureStorage.create(name, password, 320, context);
            } catch (SecureStorageSDKException e2) {
                throw new ControllerException(ErrorMessages.getMessage(e2.getErrorCode()));
            }
        }
    }

    @Override
    public void setBytes(String key, byte[] value) throws ControllerException {
        try {
            storage.putBytes(key, value);
        } catch (SecureStorageSDKException e) {
            throw new ControllerException(ErrorMessages.getMessage(e.getErrorCode()));
        }
    }

    @Override
    public void setString(String key, String value) throws ControllerException {
        try {
            storage.putString(key, value);
        } catch (SecureStorageSDKException e) {
            throw new ControllerException(ErrorMessages.getMessage(e.getErrorCode()));
        }

    }
}
