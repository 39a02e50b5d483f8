/*
 * Hashes, MACs, encrypts and decrypts data and generates random bytes. Algorithm ids 2 and 3 go
 * through the JCE classes (Cipher, MessageDigest, Mac), and other ids are handed to
 * BouncyCastleEngine. Algorithm and transformation names come from StringDecoder constants via
 * algorithmName and transformation. Public methods report failures either as CryptoResult status
 * codes or, for processData, as UtilitiesSDKException with code -4299. A MAC with an empty key is
 * built by hand from two plain digests, because SecretKeySpec rejects empty keys.
 */
package com.cyvevex.digipass.sdk.utils.utilities;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import strings.StringDecoder;

public final class CryptoHelper
{

    /**
     * Joins the algorithm name, a fixed constant, a constant chosen by mode and a closing constant
     * into the string passed to Cipher.getInstance. Modes 1 to 3 each have their own constant, and
     * mode 4 shares its constant with every unknown mode.
     */
    private static String transformation(byte algoId, byte modeId)
    {
        StringBuilder buf = new StringBuilder();
        buf.append(algorithmName(algoId));
        buf.append(StringDecoder.decode(1759));
        switch (modeId)
        {
            case 1:
                buf.append(StringDecoder.decode(1763));
                break;

            case 2:
                buf.append(StringDecoder.decode(1762));
                break;

            case 3:
                buf.append(StringDecoder.decode(1761));
                break;

            case 4:
            default:
                buf.append(StringDecoder.decode(1760));
                break;

        }
        buf.append(StringDecoder.decode(1764));

        return buf.toString();
    }

    /**
     * A new SecureRandom of the named algorithm is obtained on every call. An unavailable
     * algorithm surfaces as NoSuchAlgorithmException.
     */
    private static byte[] randomBytes(int length) throws NoSuchAlgorithmException
    {
        byte[] rnd = new byte[length];
        SecureRandom random = SecureRandom.getInstance(StringDecoder.decode(1765));
        random.nextBytes(rnd);
        return rnd;
    }

    private static byte[] runCipher(int opMode, byte algoId, byte modeId, byte[] key, byte[] initVect, int initVectLength,
                                    byte[] input) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
                                                         NoSuchPaddingException
    {
        byte[] keyToUse = key;
        // a key of another length is extended to 24 bytes: its first 16 bytes followed by its first 8 bytes
        if (algoId == 0x02 && keyToUse.length != 0x18)
        {
            keyToUse = new byte[0x18];
            System.arraycopy(key, 0, keyToUse, 0, 16);
            System.arraycopy(key, 0, keyToUse, 16, 8);
        }

        SecretKeySpec keySpec = new SecretKeySpec(keyToUse, algorithmName(algoId));
        Cipher cipher = Cipher.getInstance(transformation(algoId, modeId));
        // Mode 1 takes no initialisation vector, as in BouncyCastleEngine.
        if ((initVect == null || modeId == 1) && modeId != 0x02 && modeId != 3)
            cipher.init(opMode, keySpec);
        else
        {
            IvParameterSpec ivSpec = null;
            if (initVect != null)
                ivSpec = new IvParameterSpec(initVect, 0, initVectLength);
            else
            {
                // Modes 2 and 3 always need an IV, so a missing one becomes all zeros: 16 bytes
                // for algoId 3 and 8 bytes otherwise. For example, mode 2 with algoId 3 and no
                // initVect is initialised with 16 zero bytes.
                byte[] ivBytes = new byte[8];
                if (algoId == 0x03)
                    ivBytes = new byte[16];
                ivSpec = new IvParameterSpec(ivBytes);
            }
            cipher.init(opMode, keySpec, ivSpec);
        }
        return cipher.doFinal(input);
    }

    private static byte[] digest(String algorithm, byte[] input) throws NoSuchAlgorithmException
    {
        MessageDigest md = MessageDigest.getInstance(algorithm);
        return md.digest(input);
    }

    private static byte[] computeMac(String algorithm, byte[] key, int keyLength, byte[] input) throws InvalidKeyException, NoSuchAlgorithmException
    {
        // A zero keyLength takes the hand-built path, because SecretKeySpec throws
        // IllegalArgumentException on an empty key.
        if (keyLength == 0)
            return hmacDigest(algorithm, input);
        else
        {
            Mac mac = Mac.getInstance(algorithm);
            SecretKeySpec secretKey = new SecretKeySpec(key, 0, keyLength, algorithm);
            mac.init(secretKey);
            return mac.doFinal(input);
        }
    }

    public static byte[] processData(boolean encrypt, byte algoId, byte modeId, byte[] key, byte[] initVect, byte[] input) throws UtilitiesSDKException
    {
        // Only ids 2 and 3 use JCE here. Every other id goes to BouncyCastleEngine, which maps 1
        // to DES and any remaining id to AES.
        if (algoId != 0x02 && algoId != 0x03)
        {
            return BouncyCastleEngine.cipher(encrypt, algoId, modeId, key, initVect, input);
        }
        byte[] result;
        try
        {
            // The IV length is taken from the array itself, so the whole initVect is used.
            int length = 0;
            if (initVect != null)
                length = initVect.length;
            if (encrypt)
                result = runCipher(Cipher.ENCRYPT_MODE, algoId, modeId, key, initVect, length, input);
            else
                result = runCipher(Cipher.DECRYPT_MODE, algoId, modeId, key, initVect, length, input);
            return result;
        } catch (Exception e)
        {
            // Every exception from the JCE path, checked or runtime, is reported as -4299 with the
            // cause attached.
            throw new UtilitiesSDKException(-4299, e);
        }
    }

    public static CryptoResult generateRandom(int num)
    {
        // Zero or a negative count gives -4209 before any generator is created.
        if (num <= 0)
            return new CryptoResult(-4209);
        CryptoResult result;
        try
        {
            byte[] rand = randomBytes(num);
            result = new CryptoResult(0, rand);
        } catch (NoSuchAlgorithmException e)
        {
            result = new CryptoResult(-4299);
        }
        return result;
    }

    // HMAC with an empty key: the inner pad is hashed in front of the data, then the outer pad in front of that digest
    private static byte[] hmacDigest(String macAlgorithm, byte[] input) throws NoSuchAlgorithmException
    {

        // The tests run in order and the first constant found inside macAlgorithm picks the digest
        // name. If none matches, macAlgorithm itself is passed on to MessageDigest.
        String algorithm = macAlgorithm;
        if(algorithm.contains(StringDecoder.decode(1766)))
        {
            algorithm = StringDecoder.decode(1768);
        }
        else if(algorithm.contains(StringDecoder.decode(1769)))
        {
            algorithm = StringDecoder.decode(1770);
        }
        else if(algorithm.contains(StringDecoder.decode(1771)))
        {
            algorithm = StringDecoder.decode(1772);
        }
        else if (algorithm.contains(StringDecoder.decode(1773)))
        {
            algorithm = StringDecoder.decode(1774);
        }
        else if (algorithm.contains(StringDecoder.decode(1767)))
        {
            algorithm = StringDecoder.decode(1767);
        }

        // Both pads are 64 bytes long. The copies below use outerPad.length for both, so the two
        // arrays must stay the same length.
        byte[] outerPad = {(byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c,
                (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c,
                (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c,
                (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c, (byte) 0x5c};

        byte[] innerPad = {0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
                0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
                0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
                0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36};

        // For a 10-byte input the first digest covers 64 + 10 = 74 bytes. The second covers 64
        // bytes plus the first digest, e.g. 84 bytes for a 20-byte digest.
        byte[] tmpOutput = new byte[input.length + outerPad.length];
        System.arraycopy(innerPad, 0, tmpOutput, 0, outerPad.length);
        System.arraycopy(input, 0, tmpOutput, outerPad.length, input.length);
        byte[] innerHash = digest(algorithm, tmpOutput);
        tmpOutput = new byte[innerHash.length + outerPad.length];
        System.arraycopy(outerPad, 0, tmpOutput, 0, outerPad.length);
        System.arraycopy(innerHash, 0, tmpOutput, outerPad.length, innerHash.length);
        return digest(algorithm, tmpOutput);

    }

    public static CryptoResult hash(byte algoId, byte[] input)
    {
        // Ids other than 2 and 3 are routed before the null check here. BouncyCastleEngine.digest
        // still returns -4205 for null input, and -4201 for ids it does not know.
        if (algoId != 0x02 && algoId != 0x03)
        {
            return BouncyCastleEngine.digest(algoId, input);
        }
        CryptoResult result;
        if (input == null)
            return new CryptoResult(-4205);
        try
        {
            byte[] hashed;
			if(algoId == 0x02)
			{
				hashed = digest(StringDecoder.decode(1775), input);
			}
			else
			{
				hashed = digest(StringDecoder.decode(1776), input);
			}
            result = new CryptoResult(0, hashed);
        } catch (NoSuchAlgorithmException e)
        {
            // Reached when the runtime has no provider for the named digest.
            result = new CryptoResult(-4299);
        }
        return result;
    }

    public static CryptoResult computeMac(byte algoId, byte[] input, byte[] key)
    {
        CryptoResult result;

        // The checks run in this order: null input gives -4205, then null key gives -4203, then an
        // unsupported id gives -4201.
        if (input == null)
            return new CryptoResult(-4205);

        if (key == null)
            return new CryptoResult(-4203);

        if (algoId != 0x02 && algoId != 0x03)
            return new CryptoResult(-4201);

        try
        {
            byte[] computed;
            if (algoId == 0x02)
            {
            	// Passing key.length means a zero-length key array takes the hand-built path
            	// instead of Mac.
            	computed = computeMac(StringDecoder.decode(1777), key, key.length, input);
            } else
            {
                computed = computeMac(StringDecoder.decode(1778), key, key.length, input);
            }

            result = new CryptoResult(0, computed);

        } catch (Exception e)
        {
            result = new CryptoResult(-4299);
        }

        return result;
    }

    /**
     * Id 1 and id 2 each have their own name, and any other id shares the third. runCipher uses
     * that name both for the key spec and, through transformation, for the cipher.
     */
    private static String algorithmName(byte algoId)
    {
        switch (algoId)
        {
            case 1:
                return StringDecoder.decode(1758);

            case 2:
                return StringDecoder.decode(1757);

        }
        return StringDecoder.decode(1756);

    }
}
