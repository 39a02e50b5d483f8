package com.cyvevex.dp4mobile.common.managers;

import com.cyvevex.digipass.sdk.utils.utilities.BouncyCastleEngine;
import com.cyvevex.digipass.sdk.utils.utilities.CryptoResult;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKException;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Password-based decryption of the configuration files. The algorithm is given by the SDK's
 * cipher id (2 triple DES, 3 AES); the key is the first 16 bytes of the password's hash (digest
 * id 3), and the IV is zero. Created on first use.
 */
public class CryptoManager {
    private static CryptoManager instance;

    public static synchronized CryptoManager getInstance() {
        if (instance == null) {
            instance = new CryptoManager();
        }
        return instance;
    }

    /**
     * The current format: CFB mode, no padding.
     */
    public byte[] decrypt(byte[] input, String password, byte algorithm) throws ControllerException {
        return run(input, password, algorithm, (byte) 3);
    }

    /**
     * The earlier format: CBC mode, the block padding (PKCS#7) dropped when padded is set.
     */
    public byte[] decryptLegacy(byte[] input, String password, byte algorithm, boolean padded) throws ControllerException {
        byte[] plain = run(input, password, algorithm, (byte) 2);
        if (!padded) {
            return plain;
        }
        int pad = plain.length == 0 ? 0 : plain[plain.length - 1];
        if (pad < 1 || pad > plain.length) {
            throw new ControllerException(ErrorMessages.getMessage(-4299));
        }
        return Arrays.copyOf(plain, plain.length - pad);
    }

    private byte[] run(byte[] input, String password, byte algorithm, byte mode) throws ControllerException {
        CryptoResult hash = BouncyCastleEngine.digest((byte) 3, password.getBytes(StandardCharsets.UTF_8));
        if (hash.getStatus() != 0) {
            throw new ControllerException(ErrorMessages.getMessage(hash.getStatus()));
        }
        try {
            return BouncyCastleEngine.cipher(false, algorithm, mode, Arrays.copyOf(hash.getData(), 16), null, input);
        } catch (UtilitiesSDKException e) {
            throw new ControllerException(ErrorMessages.getMessage(e.getErrorCode()), e);
        }
    }
}
