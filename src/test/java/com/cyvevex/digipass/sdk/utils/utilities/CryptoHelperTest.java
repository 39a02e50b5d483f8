/*
 * Checks the cipher, hash, MAC, random and key derivation helpers of CryptoHelper and
 * ByteStringUtils against known vectors and expected status codes. Most helpers return a
 * CryptoResult that holds a status, 0 on success, and the output data. CryptoHelper.processData
 * throws UtilitiesSDKException instead, carrying the same kind of code. Algorithms and modes are
 * chosen by small byte ids.
 */
package com.cyvevex.digipass.sdk.utils.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class CryptoHelperTest {

    private static byte[] hex(String text) {
        return ByteStringUtils.decodeHex(text);
    }

    @Test
    public void bouncyCastleCiphersEncryptAndDecrypt() throws Exception {
        // AES (any id but 1..3 takes the BouncyCastle AES engine), FIPS-197 vector, ECB
        byte[] key = hex("000102030405060708090A0B0C0D0E0F");
        byte[] plain = hex("00112233445566778899AABBCCDDEEFF");
        // The arguments are the encrypt flag, algorithm id 4, mode 1 and the key. A null IV is
        // accepted in this mode.
        byte[] cipher = CryptoHelper.processData(true, (byte) 4, (byte) 1, key, null, plain);
        assertEquals("69C4E0D86A7B0430D8CDB78070B4C55A", ByteStringUtils.toHex(cipher));
        // decryptSecret undoes the same encryption with only the key, returning the original
        // plaintext.
        assertArrayEquals(plain, ByteStringUtils.decryptSecret(key, cipher).getData());

        // DES in CBC, CFB-8 and CTR: output as long as the input, and back
        byte[] desKey = hex("0123456789ABCDEF");
        byte[] iv = hex("1122334455667788");
        byte[] data = "sixteen bytes!!!".getBytes(StandardCharsets.US_ASCII);
        // Algorithm id 1 is run through mode ids 2, 3 and 4 with the same key and IV.
        for (byte mode = 2; mode <= 4; mode++) {
            CryptoResult enc = ByteStringUtils.encrypt((byte) 1, mode, desKey, iv, data);
            assertEquals(0, enc.getStatus());
            // Each mode returns exactly 16 bytes for 16 bytes of input, so no padding is added.
            assertEquals(data.length, enc.getData().length);
            assertArrayEquals(data, ByteStringUtils.decrypt((byte) 1, mode, desKey, iv, enc.getData()).getData());
        }
    }

    @Test
    public void cipherFailuresGiveTheirCodes() {
        byte[] key = new byte[16];
        // 3DES and AES run through JCA under hidden algorithm names
        assertEquals(-4299, ByteStringUtils.encrypt((byte) 3, (byte) 4, key, new byte[16], new byte[16]).getStatus());
        // The same kind of failure arrives as an exception from processData but as a status from
        // the ByteStringUtils calls.
        UtilitiesSDKException e = assertThrows(UtilitiesSDKException.class,
                () -> CryptoHelper.processData(false, (byte) 2, (byte) 2, key, null, new byte[8]));
        assertEquals(-4299, e.getErrorCode());
        // a partial block on the BouncyCastle path
        assertEquals(-4299, ByteStringUtils.decryptSecret(key, new byte[15]).getStatus());
    }

    @Test
    public void hashMacRandomAndDerivation() {
        byte[] abc = "abc".getBytes(StandardCharsets.US_ASCII);
        // The expected value is the MD5 digest of "abc", so id 1 selects MD5. Id 4 yields 64
        // bytes.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", ByteStringUtils.toHex(CryptoHelper.hash((byte) 1, abc).getData()));
        assertEquals(64, CryptoHelper.hash((byte) 4, abc).getData().length);
        assertEquals(-4299, ByteStringUtils.hash((byte) 3, abc).getStatus());
        // Id 5 is unknown and gives -4201; a null input gives -4205.
        assertEquals(-4201, CryptoHelper.hash((byte) 5, abc).getStatus());
        assertEquals(-4205, CryptoHelper.hash((byte) 1, null).getStatus());

        // A null second argument gives -4205 and a null third gives -4203. Id 1 is refused for
        // MACs with -4201.
        assertEquals(-4205, ByteStringUtils.computeMac((byte) 3, null, abc).getStatus());
        assertEquals(-4203, ByteStringUtils.computeMac((byte) 3, abc, null).getStatus());
        assertEquals(-4201, ByteStringUtils.computeMac((byte) 1, abc, abc).getStatus());
        assertEquals(-4299, ByteStringUtils.computeMac((byte) 3, abc, abc).getStatus());
        // An empty third argument with id 2 ends in -4299.
        assertEquals(-4299, ByteStringUtils.computeMac((byte) 2, abc, new byte[0]).getStatus());

        // A length of zero is refused with -4209, and 8 bytes fails with -4299 on this runtime.
        assertEquals(-4209, CryptoHelper.generateRandom(0).getStatus());
        assertEquals(-4299, CryptoHelper.generateRandom(8).getStatus());

        // PBKDF2-HMAC-SHA256, RFC 7914 vector (first block)
        CryptoResult derived = ByteStringUtils.deriveKey((byte) 3, "passwd".getBytes(StandardCharsets.US_ASCII),
                "salt".getBytes(StandardCharsets.US_ASCII), 1, 16);
        // With 1 iteration and a length of 16, the result is the first 16 bytes of the vector. Id
        // 1 is not a derivation id and gives -4201.
        assertEquals("55AC046E56E3089FEC1691C22544B605", ByteStringUtils.toHex(derived.getData()));
        assertEquals(-4201, ByteStringUtils.deriveKey((byte) 1, abc, abc, 1, 16).getStatus());
    }
}
