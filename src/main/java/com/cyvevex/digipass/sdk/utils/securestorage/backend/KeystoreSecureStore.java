/*
 * Reads an older storage file in the app's files directory and moves its entries into a
 * FallbackSecureStore. The constructor decrypts the file in two layers: first with a MasterKey
 * through readFile, then with a key derived from the master password. loadEntries deserializes the
 * result into the entries map. migrate then uses readEntry to decrypt each value, writes the
 * values into the new store, saves it and deletes the old file; exists and deleteFile locate that
 * file from the storage name alone.
 */
package com.cyvevex.digipass.sdk.utils.securestorage.backend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.security.crypto.MasterKey;

import com.cyvevex.digipass.sdk.utils.securestorage.SecureStorageSDKException;

import crypto.secret.EncryptedPayload;

import decoder.StringDecoder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KeystoreSecureStore {

    // Storage kept in a file that is encrypted with an AES256_GCM master key managed by the Android KeyStore
    // and with a key derived from the master password. Its entries can be migrated to a FallbackSecureStore.

    // The ConcurrentHashMap stores string keys, with their relevant EncryptedPayloads as values.
    public ConcurrentHashMap<String, EncryptedPayload> entries;
    /**
     * Storage name, used both for the file name and for the string passed to decryptEntry.
     */
    public final String name;
    /**
     * Supplied by the caller, or created by the three-argument constructor.
     */
    public final StorageDelegate helper;

    public KeystoreSecureStore(String name, String masterPassword, Context context) throws SecureStorageSDKException {
        this(name, masterPassword, context, new StorageDelegate());
    }

    /**
     * A null context fails with -4306 before anything is read. A missing file yields an empty map
     * rather than an error.
     */
    public KeystoreSecureStore(String name, String masterPassword, Context context, StorageDelegate helper) throws SecureStorageSDKException {
        String logMessage = StringDecoder.decode(2002);
        String logTag = StringDecoder.decode(2003);
        this.helper = helper;
        if (context == null) {
            throw new SecureStorageSDKException(-4306);
        }

        // Init variables
        byte[] fileBytes = null, decryptedContents = null;

        try {
            String inputText = StringDecoder.decode(2004) + name + StringDecoder.decode(2005) + masterPassword;
            this.name = name;

            // The name is checked before it is used to build the file path.
            NameValidator.checkStorageName(this.name);
            // Build the reference to the file
            File file = new File(context.getFilesDir(), (StringDecoder.decode(2006) + name));

            if (!file.exists()) {
                loadEntries(null);
            } else {

                fileBytes = readFile(context, file);

                // Decrypt data using the master password
                decryptedContents = CryptoUtils.decrypt(fileBytes, CryptoUtils.deriveKey(masterPassword));

                // Load the internal cache
                loadEntries(decryptedContents);
            }
        } catch (SecureStorageSDKException se) {
            // SDK errors are logged without a stack trace and rethrown with their own code;
            // anything else is logged with its cause and wrapped as -4300.
            Log.e(logTag, logMessage);
            throw se;
        } catch (Exception e) {
            Log.e(logTag, logMessage, e);
            throw new SecureStorageSDKException(-4300, e);
        } finally {
            // Both plaintext-bearing buffers are passed to wipe on every exit path, including when
            // one is still null because an earlier step failed.
            CryptoUtils.wipe(fileBytes);
            CryptoUtils.wipe(decryptedContents);
        }
    }

    /**
     * Builds the target store under the same name first, then reads every entry fully into memory
     * before writing any, so a read failure leaves the old file in place. The old file is deleted
     * only after the target has been saved.
     */
    public FallbackSecureStore migrate(String targetMasterPass, int targetIterations, Context context) throws SecureStorageSDKException {

        FallbackSecureStore migrationTarget = new FallbackSecureStore(name, targetMasterPass, targetIterations, context);

        String migrationErr = StringDecoder.decode(2013);
        String logTag = StringDecoder.decode(2014);
        Map<String, Object> entryCache;

        // Read all existing data
        try {
            entryCache = new HashMap<>();
            //iterate through the map
            for (Map.Entry<String, EncryptedPayload> entry : entries.entrySet()) {
                String key = entry.getKey();
                // The payload's flag decides the type: string entries are decoded as UTF-8 and the
                // rest are kept as raw bytes, so each key reaches the target with its original
                // type.
                if (entry.getValue().isString()) {
                    entryCache.put(key, new String(readEntry(key, true), StandardCharsets.UTF_8));
                } else {
                    entryCache.put(key, readEntry(key, false));
                }
            }
        } catch (SecureStorageSDKException se) {
            Log.e(logTag, migrationErr);
            throw se;
        } catch (Exception e) {
            Log.e(logTag, migrationErr, e);
            throw new SecureStorageSDKException(-4300, e);
        }

        // Write all entries.
        for (Map.Entry<String, Object> entry : entryCache.entrySet()) {
            // Values were stored as either String or byte[], so the instanceof check picks the
            // matching put method.
            if (entry.getValue() instanceof byte[]) {
                migrationTarget.putBytes(entry.getKey(), (byte[]) entry.getValue());
            } else {
                migrationTarget.putString(entry.getKey(), (String) entry.getValue());
            }
        }

        // Clear the in-memory copy
        entryCache.clear();

        // Commit changes and persist
        migrationTarget.save(targetMasterPass, targetIterations, context);

        if (KeystoreSecureStore.exists(name, context)) {
            KeystoreSecureStore.deleteFile(name, context);
        }

        return migrationTarget;
    }

    /**
     * Decrypts one entry, which must exist (-4311) and whose string flag must match isString
     * (-4315). The ciphertext, its IV and a string built from the storage name are passed to
     * decryptEntry.
     */
    public final byte[] readEntry(String inputName, boolean isString) throws SecureStorageSDKException {

        String logBodyErr = StringDecoder.decode(2019), logTag = StringDecoder.decode(2020);
        try {
            String inputText = StringDecoder.decode(2021) + inputName;
            NameValidator.checkKey(inputName);

            EncryptedPayload payload = entries.get(inputName);

            if (payload == null) {
                throw new SecureStorageSDKException(-4311);
            }
            if (payload.isString() != isString) {
                throw new SecureStorageSDKException(-4315);
            }

            return CryptoUtils.decryptEntry(payload.getData(), payload.getIv(), (StringDecoder.decode(2022) + name));

        } catch (SecureStorageSDKException se) {
            // Unlike in the constructor, SDK errors here are logged with their stack trace.
            Log.e(logTag, logBodyErr, se);
            throw se;
        } catch (Exception e) {
            Log.e(logTag, logBodyErr, e);
            throw new SecureStorageSDKException(-4300, e);
        }
    }

    public final byte[] readFile(Context context, File file) throws SecureStorageSDKException, IOException, GeneralSecurityException {

        // Read encrypted file contents
        byte[] fileBytes;

        // On API 28 and later, a key requiring user authentication is tried first. Any exception
        // from that attempt, not only an authentication one, falls back to a key without that
        // requirement, and an error on the second attempt propagates. Older versions use only the
        // second kind.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                fileBytes = CryptoUtils.readEncryptedFile(file, context, createMasterKey(context, true));
            } catch (Exception e) {
                fileBytes = CryptoUtils.readEncryptedFile(file, context, createMasterKey(context, false));
            }
        } else {
            fileBytes = CryptoUtils.readEncryptedFile(file, context, createMasterKey(context, false));
        }

        return fileBytes;
    }

    /**
     * A null argument means there is no file and gives an empty map. Otherwise the bytes must hold
     * a serialized ConcurrentHashMap, and any failure while reading the object or casting it
     * becomes -4305.
     */
    public final void loadEntries(byte[] decryptedContents) throws SecureStorageSDKException {

        if (decryptedContents == null) {
            this.entries = new ConcurrentHashMap<>();
        } else {
            String inputText = StringDecoder.decode(2015) + decryptedContents.length + StringDecoder.decode(2016);

            try {
                // Deserialize the entry map
                ConcurrentHashMap<String, EncryptedPayload> loaded;
                try (ObjectInputStream objectStream = new ObjectInputStream(new ByteArrayInputStream(decryptedContents))) {
                    loaded = (ConcurrentHashMap<String, EncryptedPayload>) objectStream.readObject();
                }
                this.entries = loaded;
            } catch (Exception e) {
                Log.e(StringDecoder.decode(2017), StringDecoder.decode(2018), e);
                throw new SecureStorageSDKException(-4305, e);
            }
        }
    }

    /**
     * Builds a MasterKey with the AES256_GCM scheme, with or without the user-authentication
     * requirement; builder failures become -4300.
     */
    @SuppressLint("NewApi")
    public final MasterKey createMasterKey(Context context, boolean setUserAuthRequired) throws SecureStorageSDKException {

        String temp = StringDecoder.decode(2011) + name;
        String advancedTemp = StringDecoder.decode(2012) + temp;

        try {
            MasterKey.Builder masterKeyBuilder = new MasterKey.Builder(context);
            masterKeyBuilder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
            masterKeyBuilder.setUserAuthenticationRequired(setUserAuthRequired);
            return masterKeyBuilder.build();
        } catch (Exception e) {
            throw new SecureStorageSDKException(-4300, e);
        }
    }

    /**
     * Deletes the storage file. When File.delete returns false, whether because the file is absent
     * or because it could not be removed, the method reports -4304, which SecureStorage.delete
     * uses to fall back.
     */
    public static void deleteFile(String name, Context context) throws SecureStorageSDKException {
        try {
            NameValidator.checkStorageName(name);

            if (context == null) {
                throw new SecureStorageSDKException(-4306);
            }

            File file = new File(context.getFilesDir(), StringDecoder.decode(2006) + String.valueOf(name));
            if (!file.delete()) {
                throw new SecureStorageSDKException(-4304);
            }
        } catch (SecureStorageSDKException secureStorageSDKException) {
            // Every SDK error raised in this method is logged before being rethrown unchanged.
            Log.e(StringDecoder.decode(2008), StringDecoder.decode(2009));
            throw secureStorageSDKException;
        }
    }

    /**
     * Only checks that the file is present; its contents are neither read nor validated.
     */
    public static boolean exists(String name, Context context) throws SecureStorageSDKException {
        NameValidator.checkStorageName(name);

        if (context == null) {
            throw new SecureStorageSDKException(-4306);
        }

        File file = new File(context.getFilesDir(), StringDecoder.decode(2006) + name);
        return file.exists();
    }


}
