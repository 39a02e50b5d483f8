package com.cyvevex.digipass.sdk.utils.qrcodescanner;

/**
 * Receives what a scanner surface finds.
 */
public interface ScannerCallback {

    /**
     * @param result   the decoded text
     * @param codeType the type of the code found
     */
    void onScannedImage(String result, int codeType);

    void onExceptionThrown(Throwable e);
}
