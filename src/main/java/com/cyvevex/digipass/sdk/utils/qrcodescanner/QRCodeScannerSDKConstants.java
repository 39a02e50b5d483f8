/*
 * Declares the scanner's extra keys, output keys, result value and code type constants with null
 * or zero initializers. The initializer of the initialized field runs initialize() when the
 * interface is initialized, and that method passes this interface's Class and 44 to fylsn.d_2.a.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

public interface QRCodeScannerSDKConstants {

    String EXTRA_CODE_TYPE = null;

    String EXTRA_VIBRATE = null;

    String EXTRA_SCANNER_OVERLAY = null;

    String EXTRA_SCANNER_OVERLAY_COLOR = null;

    String OUTPUT_RESULT = null;

    String OUTPUT_CODE_TYPE = null;

    String OUTPUT_EXCEPTION = null;

    int RESULT_ERROR = 0;

    String VERSION = null;

    int CRONTO_CODE = 0;

    int QR_CODE = 0;

    boolean initialized = initialize();

    static boolean initialize() {
        fylsn.d_2.a(QRCodeScannerSDKConstants.class, 44);
        return true;
    }
}
