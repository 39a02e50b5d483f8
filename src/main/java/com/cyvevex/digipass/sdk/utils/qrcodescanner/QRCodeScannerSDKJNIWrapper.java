/*
 * Wraps the native decoders for camera frames. QR frames are decoded entirely in native code.
 * DecodeCrontoImage instead takes a natively pre-decoded buffer, decrypts it, cuts out the
 * length-prefixed payload with extractField and returns that payload as upper-case hex. Every
 * failure along that path yields null rather than an exception.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class QRCodeScannerSDKJNIWrapper {

    public static native String DecodeQRImage(byte[] dataToDecode, int width, int height);

    public static native QRCodeScannerSDKJNIResult PredecodeCrontoImage(byte[] captureBuffer, int width, int height);

    public static String DecodeCrontoImage(byte[] dataToDecode, int width, int height) {
        byte[] encryptionKey = new byte[16];
        byte[] vectorInitKey = new byte[16];
        String result;

        QRCodeScannerSDKJNIResult jniResult = PredecodeCrontoImage(dataToDecode, width, height);

        // A null native result yields null without any decryption.
        if (jniResult != null) {
            try {
                byte[] decryptedBytes = decryptAes(jniResult.getProcessedCrontoImage(),
                        encryptionKey, vectorInitKey);
                byte[] cronto = extractField(decryptedBytes, jniResult.getCodePoints());
                result = toHex(cronto);
            } catch (Exception e) {
                result = null;
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Decrypts the whole buffer in one doFinal call with the given key and IV. A bad length or bad
     * padding surfaces as one of the declared exceptions, which DecodeCrontoImage turns into null.
     */
    private static byte[] decryptAes(byte[] dataToDecrypt, byte[] encryptionKey, byte[] iv)
            throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        Key key = new SecretKeySpec(encryptionKey, 0, encryptionKey.length, fylsn.d_2.a(5612));
        AlgorithmParameterSpec aps = new IvParameterSpec(iv);
        @SuppressWarnings("static-access")
        Cipher c = Cipher.getInstance(fylsn.d_2.a(5613));
        c.init(Cipher.DECRYPT_MODE, key, aps);
        return c.doFinal(dataToDecrypt);
    }

    // the length prefix is one byte for 25 code points and two bytes otherwise
    public static byte[] extractField(byte[] src, int codepoints) {
        int start = 1;
        int chunkSize;
        if (codepoints == 25) {
            chunkSize = src[0] & 0xff;
        } else {
            chunkSize = (src[0] << 8) + ((src[1]) & 0xff);
            start++;
        }
        // With 25 code points and src starting 0x03, bytes 1 to 3 are returned. In the other case,
        // src starting 0x01 0x02 gives a length of 258 read from index 2. A length past the end of
        // src makes Arrays.copyOfRange pad the result with zero bytes.
        int end = start + chunkSize;
        return Arrays.copyOfRange(src, start, end);
    }

    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Masking maps the signed byte to 0 to 255, so -85 becomes 171, which is hex AB.
            // Values below 16 give a single digit, which gets d_2.a(5611) prepended.
            int value = b & 0xFF;
            String hexValue = Integer.toHexString(value).toUpperCase();

            if (hexValue.length() % 2 == 1) {
                hexValue = fylsn.d_2.a(5611) + hexValue;
            }
            sb.append(hexValue);
        }
        return sb.toString().toUpperCase();
    }
}
