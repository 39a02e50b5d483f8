package com.cyvevex.dp4mobile.common.managers;

import com.cyvevex.digipass.sdk.utils.securestorage.SecureStorageSDKException;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;

import java.util.Hashtable;

/**
 * Session key/value persistence; the installed implementation keeps the values in secure storage.
 */
public abstract class SessionManager {
    public static SessionManager instance;

    private final Configuration configuration = new Configuration();

    public static SessionManager getInstance() {
        return instance;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public abstract void open(String name, String password) throws SecureStorageSDKException, ControllerException;

    public abstract void create(String keypass) throws ControllerException;

    public abstract void wipe(String name) throws ControllerException;

    public abstract void remove(String key) throws ControllerException;

    public abstract Hashtable getAll() throws ControllerException;

    public abstract String getName();

    public abstract void setBytes(String key, byte[] value) throws ControllerException;

    public abstract void setString(String key, String value) throws ControllerException;

    /**
     * What is known of the configuration file that was read: its format version.
     */
    public static class Configuration {
        private int fileVersion;

        public void setFileVersion(int fileVersion) {
            this.fileVersion = fileVersion;
        }
    }
}
