package com.cyvevex.digipass.sdk.utils.qrcodescanner;

/**
 * What the native library's Cronto predecoding gives: the processed image, which
 * {@link QRCodeScannerSDKJNIWrapper} decrypts, and the code points that tell the size of its
 * length prefix.
 */
public class QRCodeScannerSDKJNIResult {

    private final byte[] processedCrontoImage;
    private final int codePoints;

    public QRCodeScannerSDKJNIResult(byte[] processedCrontoImage, int codePoints) {
        this.processedCrontoImage = processedCrontoImage;
        this.codePoints = codePoints;
    }

    public byte[] getProcessedCrontoImage() {
        return processedCrontoImage;
    }

    public int getCodePoints() {
        return codePoints;
    }
}
