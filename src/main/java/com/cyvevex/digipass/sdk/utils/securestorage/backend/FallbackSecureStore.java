/*
 * Keeps two maps of separately encrypted values, strings and bytes, under one random AES-256 data
 * key. The constructor either starts empty with a new key or opens the file: it derives a key from
 * the master password and the file's salt with PBKDF2-HMAC-SHA256, decrypts the GCM block and
 * deserializes the data key and both maps in that order. putString and putBytes encrypt each value
 * with a fresh IV, and save() serializes and seals everything again with a new salt and IV. The
 * file layout is a 16-byte salt, a 12-byte IV, then the ciphertext with its 128-bit tag.
 */
package com.cyvevex.digipass.sdk.utils.securestorage.backend;

import android.content.Context;

import com.cyvevex.digipass.sdk.utils.securestorage.SecureStorageSDKException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Storage that needs no Android KeyStore. Each value is encrypted on its own with the storage's
 * data key (AES-GCM). The file in the files dir holds a salt, then, sealed with a key derived from
 * the master password (PBKDF2, the given iterations), the data key and both entry maps.
 * Changes stay in memory until save().
 */
public class FallbackSecureStore {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int SALT_LENGTH = 16;
    private static final int IV_LENGTH = 12;
    /**
     * One generator serves salts, IVs and the data key.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Keys are held in plain text; only the values are encrypted, each with its own IV.
     */
    public Map<String, StoredValue> stringEntries;
    public Map<String, StoredValue> byteEntries;
    private final String name;
    /**
     * The same data key is written back on every save, so sealing with a new master password
     * leaves the stored values as they are.
     */
    private byte[] dataKey;

    /** One encrypted value. */
    public static class StoredValue implements Serializable {
        private static final long serialVersionUID = 0L;
        final byte[] iv;
        final byte[] data;

        StoredValue(byte[] iv, byte[] data) {
            this.iv = iv;
            this.data = data;
        }
    }

    /**
     * Opens the storage file, or starts an empty storage when there is none. A master password
     * that does not open the file gives -4301; contents that cannot be read back give -4305.
     */
    @SuppressWarnings("unchecked")
    public FallbackSecureStore(String name, String masterPassword, int iterations, Context context) throws SecureStorageSDKException {
        // file() checks the name and the context before the file is touched.
        File file = file(name, context);
        this.name = name;
        // With no file there is nothing to check the master password against; it only takes effect
        // at save().
        if (!file.exists()) {
            stringEntries = new HashMap<>();
            byteEntries = new HashMap<>();
            dataKey = random(32);
            return;
        }
        byte[] contents;
        try {
            byte[] sealed = Files.readAllBytes(file.toPath());
            // For a 100-byte file: salt at 0–15, IV at 16–27, then 72 bytes of ciphertext and tag,
            // of which the last 16 are the tag, giving 56 bytes of contents.
            contents = cipher(Cipher.DECRYPT_MODE, passwordKey(masterPassword, sealed, iterations), sealed, SALT_LENGTH)
                    .doFinal(sealed, SALT_LENGTH + IV_LENGTH, sealed.length - SALT_LENGTH - IV_LENGTH);
        } catch (AEADBadTagException e) {
            throw new SecureStorageSDKException(-4301, e);
        } catch (Exception e) {
            throw new SecureStorageSDKException(-4300, e);
        }
        // The reads follow the order save() writes: data key, string map, byte map.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(contents))) {
            dataKey = (byte[]) in.readObject();
            stringEntries = (Map<String, StoredValue>) in.readObject();
            byteEntries = (Map<String, StoredValue>) in.readObject();
        } catch (Exception e) {
            throw new SecureStorageSDKException(-4305, e);
        } finally {
            // The decrypted contents are wiped whether or not they could be deserialized.
            CryptoUtils.wipe(contents);
        }
    }

    /**
     * The IV stored with the value must be the one it was encrypted with, or the tag check throws.
     */
    public byte[] decryptValue(StoredValue value) throws GeneralSecurityException {
        return cipher(Cipher.DECRYPT_MODE, dataKey, value.iv, 0).doFinal(value.data);
    }

    public void putString(String key, String value) throws SecureStorageSDKException {
        // getBytes() uses the platform default charset, UTF-8 on Android; a value stored again
        // under the same key replaces the old entry.
        stringEntries.put(key, encryptValue(key, value.getBytes()));
    }

    public void putBytes(String key, byte[] value) throws SecureStorageSDKException {
        byteEntries.put(key, encryptValue(key, value));
    }

    /** Writes every entry to the file, sealed with the given master password and iterations. */
    public void save(String masterPassword, int iterations, Context context) throws SecureStorageSDKException {
        File file = file(name, context);
        byte[] contents = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(dataKey);
                // Copying into HashMap fixes the serialized map type whatever map the public
                // fields hold.
                out.writeObject(new HashMap<>(stringEntries));
                out.writeObject(new HashMap<>(byteEntries));
            }
            contents = bytes.toByteArray();
            // Each save draws a new salt and IV, so each file is sealed under a new key and IV
            // even with the same password.
            byte[] header = new byte[SALT_LENGTH + IV_LENGTH];
            RANDOM.nextBytes(header);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, passwordKey(masterPassword, header, iterations), header, SALT_LENGTH).doFinal(contents);
            // The file is overwritten in place with the header and the sealed block.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(header);
                out.write(sealed);
            }
        } catch (Exception e) {
            throw new SecureStorageSDKException(-4300, e);
        } finally {
            // contents is still null when serialization failed; wipe accepts null.
            CryptoUtils.wipe(contents);
        }
    }

    /** -4304 when the file is not deleted, as for the keystore-backed file. */
    public static void delete(String name, Context context) throws SecureStorageSDKException {
        // File.delete() also returns false when the file does not exist, so deleting a missing
        // storage gives -4304.
        if (!file(name, context).delete()) {
            throw new SecureStorageSDKException(-4304);
        }
    }

    private static File file(String name, Context context) throws SecureStorageSDKException {
        // The name is checked first, so an invalid name fails before a null context gives -4306.
        NameValidator.checkStorageName(name);
        if (context == null) {
            throw new SecureStorageSDKException(-4306);
        }
        // A storage named "wallet" lives in the app's files dir as wallet.store.
        return new File(context.getFilesDir(), name + ".store");
    }

    private StoredValue encryptValue(String key, byte[] value) throws SecureStorageSDKException {
        // The key is checked before any encryption work.
        NameValidator.checkKey(key);
        try {
            // A fresh IV for every value keeps GCM from reusing an IV under the data key.
            byte[] iv = random(IV_LENGTH);
            return new StoredValue(iv, cipher(Cipher.ENCRYPT_MODE, dataKey, iv, 0).doFinal(value));
        } catch (Exception e) {
            throw new SecureStorageSDKException(-4300, e);
        }
    }

    /** The salt is the first SALT_LENGTH bytes of saltAndIv. */
    private static byte[] passwordKey(String masterPassword, byte[] saltAndIv, int iterations) throws GeneralSecurityException {
        // In save() the salt comes from the new header; when opening, from the first 16 bytes of
        // the whole file.
        byte[] salt = Arrays.copyOf(saltAndIv, SALT_LENGTH);
        // The 256-bit output is the AES key; iterations must equal those used at save, or the tag
        // check fails with -4301.
        PBEKeySpec spec = new PBEKeySpec(masterPassword.toCharArray(), salt, iterations, 256);
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } finally {
            // clearPassword() clears the spec's copy of the password characters.
            spec.clearPassword();
        }
    }

    private static Cipher cipher(int mode, byte[] key, byte[] iv, int ivOffset) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // IV_LENGTH bytes of iv, starting at ivOffset, form the nonce; the tag is 128 bits.
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv, ivOffset, IV_LENGTH));
        return cipher;
    }

    private static byte[] random(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
