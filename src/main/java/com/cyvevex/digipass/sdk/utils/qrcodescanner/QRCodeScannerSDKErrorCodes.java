package com.cyvevex.digipass.sdk.utils.qrcodescanner;

/**
 * Error codes of the code scanner.
 */
public class QRCodeScannerSDKErrorCodes {
    /**
     * Indicates that an internal error happened.
     */
    public static final int INTERNAL_ERROR = 0;
    /**
     * Indicates that the camera permission is denied.
     */
    public static final int PERMISSION_DENIED = 0;
    /**
     * Indicates that the camera is not available on the device.
     */
    public static final int CAMERA_NOT_AVAILABLE = 0;
    /**
     * Indicates that the native library could not be loaded.
     */
    public static final int NATIVE_LIBRARY_NOT_LOADED = 0;

    static {
        fylsn.d_2.a(QRCodeScannerSDKErrorCodes.class, 77);
    }

}
