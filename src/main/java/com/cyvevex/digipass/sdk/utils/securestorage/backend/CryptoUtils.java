package com.cyvevex.digipass.sdk.utils.securestorage.backend;

import android.content.Context;

import androidx.security.crypto.MasterKey;

import com.cyvevex.digipass.sdk.utils.utilities.BouncyCastleEngine;
import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cryptography of the keystore-backed storage: AES-GCM, where a sealed block is the 12-byte IV
 * followed by the ciphertext and its tag.
 */
public class CryptoUtils {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    /** The file key is the SHA-256 of the master password. */
    public static SecretKey deriveKey(String masterPassword) throws GeneralSecurityException {
        byte[] digest = BouncyCastleEngine.digest((byte) 3, masterPassword.getBytes(StandardCharsets.UTF_8)).getData();
        return new SecretKeySpec(digest, "AES");
    }

    public static byte[] decrypt(byte[] sealed, SecretKey key) throws GeneralSecurityException {
        return open(sealed, key);
    }

    /** An entry is decrypted with the Android KeyStore key under the given alias. */
    public static byte[] decryptEntry(byte[] data, byte[] iv, String alias) throws GeneralSecurityException, IOException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keystoreKey(alias), new GCMParameterSpec(TAG_BITS, iv));
        return cipher.doFinal(data);
    }

    /** The file's contents are sealed with the master key kept in the Android KeyStore. */
    public static byte[] readEncryptedFile(File file, Context context, MasterKey masterKey) throws IOException, GeneralSecurityException {
        return open(Files.readAllBytes(file.toPath()), keystoreKey(masterKey.getKeyAlias()));
    }

    /** Zeroes the buffer; null is allowed. */
    public static void wipe(byte[] buffer) {
        ByteStringUtils.wipe(buffer);
    }

    private static SecretKey keystoreKey(String alias) throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        return (SecretKey) keyStore.getKey(alias, null);
    }

    private static byte[] open(byte[] sealed, SecretKey key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, sealed, 0, IV_LENGTH));
        return cipher.doFinal(sealed, IV_LENGTH, sealed.length - IV_LENGTH);
    }
}
