package com.cyvevex.dp4mobile.common.managers;

import com.cyvevex.digipass.sdk.utils.securestorage.SecureStorageSDKException;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.models.NotificationModel;
import com.cyvevex.dp4mobile.common.models.account.Account;
import com.cyvevex.dp4mobile.common.models.profile.Profile;
import com.cyvevex.dp4mobile.common.utils.SessionInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Session key/value persistence; the installed implementation keeps the values in secure storage.
 */
public abstract class SessionManager {
    public static SessionManager instance;
    /** The key the profile store is kept under. */
    private static final String STORE = "profiles";
    private static Store store;
    private static SessionManager storeOwner;
    /** Whether the store was read from the opened storage. */
    private static boolean storeRead;
    /** The password the storage was opened with, which save() writes it out with. */
    protected String keypass;

    private final Configuration configuration = new Configuration();

    public static SessionManager getInstance() {
        return instance;
    }

    /** The token of the current profile, or null without one. */
    public static SessionInfo getSession() {
        Profile current = getStore().getCurrent();
        return current == null ? null : current.getSession();
    }

    /**
     * The stored profiles, accounts and notifications, read from the installed storage once it is
     * opened; until then, a store that the saved one replaces when there is one.
     */
    public static synchronized Store getStore() {
        if (store == null || storeOwner != instance) {
            store = new Store();
            storeOwner = instance;
            storeRead = false;
        }
        if (!storeRead) {
            try {
                byte[] saved = (byte[]) instance.getAll().get(STORE);
                storeRead = true;
                if (saved != null) {
                    store = (Store) new ObjectInputStream(new ByteArrayInputStream(saved)).readObject();
                }
            } catch (Exception e) {
                // no storage opened yet: it is read once it is
            }
        }
        return store;
    }

    /**
     * Puts the store into the opened storage and writes the storage out with the password it was
     * opened with.
     */
    @SneakyThrows
    public void save() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ObjectOutputStream(out).writeObject(getStore());
        setBytes(STORE, out.toByteArray());
        create(keypass);
    }

    /** Forgets the challenge tracked for the session, once it has been answered. */
    public void clear() {
        ContextDataManager.clear(ContextDataManager.Type.CHALLENGE);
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

    /**
     * The profiles (the favourites the user chooses from), the accounts and the received
     * notifications. The current profile is the one selected, else the first.
     */
    public static class Store implements Serializable {
        private static final long serialVersionUID = 1L;

        private final List<Profile> profiles = new ArrayList<>();
        private final List<Account> accounts = new ArrayList<>();
        private final ArrayList<NotificationModel> notifications = new ArrayList<>();
        private boolean modified;
        private transient Profile current;

        public List<Profile> getProfiles() {
            return profiles;
        }

        /**
         * Adds the profile once; a profile without activation data takes the data of the
         * activation just made, and is not kept while there is none.
         */
        public void addProfile(Profile profile) {
            if (!profile.isRegistered()) {
                profile.setActivationData((String) ContextDataManager.get(
                        ContextDataManager.Type.FULL_ACTIVATION_DATA, ContextDataManager.Origin.SERVER));
            }
            if (profile.isRegistered() && !profiles.contains(profile)) {
                profiles.add(profile);
            }
        }

        public void setModified(boolean modified) {
            this.modified = modified;
        }

        public List<Account> getAccounts() {
            return accounts;
        }

        public ArrayList<NotificationModel> getNotifications() {
            return notifications;
        }

        /** The default profile, or null when there is none. */
        public Profile getDefault() {
            for (Profile profile : profiles) {
                if (profile.isDefault()) {
                    return profile;
                }
            }
            return null;
        }

        /** The profile whose token has this serial, or null. */
        public Profile find(String serialNumber) {
            for (Profile profile : profiles) {
                if (profile.getSession() != null && profile.getSession().getSerialNumber().equals(serialNumber)) {
                    return profile;
                }
            }
            return null;
        }

        public Profile getCurrent() {
            return current != null || profiles.isEmpty() ? current : profiles.get(0);
        }

        public void setCurrent(Profile current) {
            this.current = current;
        }
    }
}
