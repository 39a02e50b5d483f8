/*
 * Converts bytes to and from upper-case hex text, tests strings, zeroes buffers, and wraps
 * encryption, decryption, MAC, hashing and PBKDF2 key derivation so callers get a CryptoResult
 * status instead of an exception. encrypt and decrypt both go through process, which calls
 * CryptoHelper.processData and turns a UtilitiesSDKException into its own error code and any other
 * runtime failure into -4299; decryptSecret does the same around BouncyCastleEngine. The hex
 * aliases all funnel into toHex and decodeHex.
 */
package com.cyvevex.digipass.sdk.utils.utilities;

import java.util.Arrays;
import java.util.Locale;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

/**
 * Hex text helpers and the static front of {@link CryptoHelper}. Hex text is upper case.
 */
public final class ByteStringUtils
{

    public static String toHex(byte[] data)
    {
        // Hex.toHexString gives lower case, so the result is upper-cased with Locale.ROOT to keep
        // the mapping independent of the device locale; for example, bytes {0x0a, 0xff} give
        // "0AFF".
        return Hex.toHexString(data).toUpperCase(Locale.ROOT);
    }

    public static String bytesToHexString(byte[] data)
    {
        return toHex(data);
    }

    public static String encode(byte[] data)
    {
        return toHex(data);
    }

    public static byte[] decodeHex(String hex)
    {
        // Letter case does not matter here; text that is not hex makes the library throw a runtime
        // exception, so isHexString can be used to check first.
        return Hex.decode(hex);
    }

    public static byte[] hexStringToBytes(String hex)
    {
        return decodeHex(hex);
    }

    public static byte[] decode(String hex)
    {
        return decodeHex(hex);
    }

    public static boolean isHexString(String text)
    {
        // The length must be even because each byte takes two digits: "0aF1" passes, while "ABC"
        // fails on length.
        return text != null && text.length() % 2 == 0 && text.matches("[0-9A-Fa-f]*");
    }

    public static boolean isNumeric(String text)
    {
        // At least one digit and nothing else, so signs, spaces and the empty string all fail.
        return text != null && text.matches("[0-9]+");
    }

    public static boolean isNullOrEmpty(String text)
    {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(byte[] data)
    {
        return data == null || data.length == 0;
    }

    public static void wipe(byte[] data)
    {
        // Zeroes the caller's own array in place; null is a no-op.
        if (data != null)
            Arrays.fill(data, (byte) 0);
    }

    public static CryptoResult encrypt(byte algoId, byte modeId, byte[] key, byte[] initVect, byte[] input)
    {
        return process(true, algoId, modeId, key, initVect, input);
    }

    public static CryptoResult decrypt(byte algoId, byte modeId, byte[] key, byte[] initVect, byte[] input)
    {
        return process(false, algoId, modeId, key, initVect, input);
    }

    private static CryptoResult process(boolean encrypt, byte algoId, byte modeId, byte[] key, byte[] initVect, byte[] input)
    {
        // The data is returned only with status 0; on failure the result holds just the code and
        // getData is null.
        try
        {
            return new CryptoResult(0, CryptoHelper.processData(encrypt, algoId, modeId, key, initVect, input));
        } catch (UtilitiesSDKException e)
        {
            return new CryptoResult(e.getErrorCode());
        } catch (RuntimeException e)
        {
            // Any other unchecked failure becomes -4299, so callers only ever need to check the
            // status.
            return new CryptoResult(-4299);
        }
    }

    /**
     * Decrypts an embedded secret: AES-ECB of {@code data} under {@code key}, on the BouncyCastle path.
     */
    public static CryptoResult decryptSecret(byte[] key, byte[] data)
    {
        try
        {
            return new CryptoResult(0, BouncyCastleEngine.cipher(false, (byte) 3, (byte) 1, key, null, data));
        } catch (UtilitiesSDKException e)
        {
            return new CryptoResult(e.getErrorCode());
        } catch (RuntimeException e)
        {
            return new CryptoResult(-4299);
        }
    }

    public static CryptoResult computeMac(byte algoId, byte[] input, byte[] key)
    {
        return CryptoHelper.computeMac(algoId, input, key);
    }

    public static CryptoResult hash(byte algoId, byte[] input)
    {
        return CryptoHelper.hash(algoId, input);
    }

    /**
     * PBKDF2 with the HMAC of hash id {@code algoId} (2 or 3), giving {@code keyLength} bytes.
     */
    public static CryptoResult deriveKey(byte algoId, byte[] password, byte[] salt, int iterations, int keyLength)
    {
        // Null password or salt is rejected with -4205 before any digest is built.
        if (password == null || salt == null)
            return new CryptoResult(-4205);
        // Only ids 2 and 3 are accepted, matching the digest picked on the next line; any other id
        // returns -4201.
        if (algoId != 0x02 && algoId != 0x03)
            return new CryptoResult(-4201);
        Digest digest = algoId == 0x02 ? new SHA1Digest() : new SHA256Digest();
        try
        {
            PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(digest);
            generator.init(password, salt, iterations);
            // The generator takes a length in bits, so keyLength is multiplied by 8; a keyLength
            // of 32 asks for 256 bits and yields a 32-byte key.
            return new CryptoResult(0, ((KeyParameter) generator.generateDerivedParameters(keyLength * 8)).getKey());
        } catch (RuntimeException e)
        {
            return new CryptoResult(-4299);
        }
    }
}
