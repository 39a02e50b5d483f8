/*
 * Runs a camera scanning session as an activity that returns its outcome through setResult.
 * onCreate checks camera permission, camera hardware, the manifest permission entry and the native
 * library, then installs an empty FrameLayout. onResume builds a fresh ScannerSurface and an
 * optional overlay into it, and onPause tears the surface down again. The outcome is a scanned
 * result with RESULT_OK, RESULT_CANCELED on back, or result code 2 carrying a
 * QRCodeScannerSDKException, and each outcome finishes through closeScanner.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cyvevex.digipass.sdk.utils.qrcodescanner.obfuscated.ViewfinderOverlay;

/**
 * The code scanner activity.
 */
@SuppressLint("NewApi")
public class QRCodeScannerSDKActivity extends Activity implements ScannerCallback {

    /**
     * Set once when the class is initialized; onCreate rejects the session with -4504 when it is
     * false.
     */
    private static boolean nativeLibraryLoaded;

    static {
        try {
            System.loadLibrary(fylsn.d_2.a(10));
            nativeLibraryLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            // this happens when the library is not present
            nativeLibraryLoaded = false;
        }
    }

    private ScannerSurface scannerView;
    private boolean vibrateOnScan;
    private ViewfinderOverlay overlayView;
    private FrameLayout container;

    /**
     * Returns true at the first back-facing camera with FULL hardware level, or LEVEL_3 from API
     * level N on. A camera missing either value ends the search with false at once, and an access
     * error also gives false.
     */
    private boolean isCameraSupported() {
        CameraManager cameraManager = (CameraManager) getSystemService(fylsn.d_2.a(11));
        try {
            String[] cameraIds = cameraManager.getCameraIdList();
            for (String cameraId : cameraIds) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                Integer featureSet = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (lensFacing == null || featureSet == null) {
                    return false;
                }
                boolean lensIsBack = lensFacing == CameraMetadata.LENS_FACING_BACK;
                boolean isFullLevel = (featureSet == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
                if (lensIsBack && (isFullLevel || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                        featureSet == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_3))) {
                    return true;
                }
            }
        } catch (CameraAccessException e) {
        }
        return false;
    }

    /**
     * Stopping and nulling the surface means a later onPause or a second close finds nothing left
     * to stop.
     */
    private void closeScanner() {
        if (scannerView != null) {
            scannerView.stop();
            scannerView = null;
        }
        finish();
    }

    /**
     * Indicates if an overlay is required.
     *
     * @return true if an overlay is added.
     */
    public boolean isOverlayEnabled() {
        // ScannerSurface.computeCropRect reads this to decide whether frames are cropped to a
        // centred square.
        return overlayView != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            PackageManager packageManager = getPackageManager();
            String packageName = getPackageName();
            int flags = PackageManager.GET_PERMISSIONS;
            int targetVersion = packageManager.getApplicationInfo(packageName, 0).targetSdkVersion;
            String cameraPermission = fylsn.d_2.a(12);
            // Runtime permission only applies when both the app's target and the device are at API
            // level M or above; otherwise the install-time grant is taken as given.
            boolean checkPermissions = !(targetVersion < Build.VERSION_CODES.M ||
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.M);

            boolean hasPermission = (checkPermissions && checkSelfPermission(cameraPermission) == PackageManager.PERMISSION_GRANTED)
                    || !checkPermissions;

            if (!hasPermission) {
                throw new QRCodeScannerSDKException(-4503);
            }

            if (!getPackageManager().hasSystemFeature(fylsn.d_2.a(13))) {
                throw new QRCodeScannerSDKException(-4502);
            }

            // Besides the runtime grant, the camera permission must also be listed in the
            // manifest; a null list counts as missing.
            String[] requestedPermissions = getPackageManager().getPackageInfo(getPackageName(), flags).requestedPermissions;
            boolean missingPermission = true;
            if (requestedPermissions != null) {
                for (String p : requestedPermissions) {
                    if (p.equals(cameraPermission)) {
                        missingPermission = false;
                        break;
                    }
                }
            }
            if (missingPermission) {
                throw new QRCodeScannerSDKException(-4503);
            }

            if (!nativeLibraryLoaded) {
                throw new QRCodeScannerSDKException(-4504);
            }

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // The container stays empty here because onResume rebuilds the surface on every
            // resume.
            container = new FrameLayout(this);
            setContentView(container);

        } catch (Throwable e) {
            // Any failure, including unexpected throwables, ends the activity through
            // onExceptionThrown.
            onExceptionThrown(e);
        }
    }

    @Override
    public void onExceptionThrown(Throwable e) {

        QRCodeScannerSDKException exceptionToSet;
        // Scanner exceptions pass through with their own code; anything else is wrapped as -4500
        // with the original as its cause.
        if (e instanceof QRCodeScannerSDKException) {
            exceptionToSet = (QRCodeScannerSDKException) e;
        } else {
            exceptionToSet = new QRCodeScannerSDKException(-4500, e);
        }

        Intent data = new Intent();
        data.putExtra(fylsn.d_2.a(14), exceptionToSet);
        // Result code 2 marks the error outcome, distinct from RESULT_OK (-1) and RESULT_CANCELED
        // (0).
        setResult(2, data);
        closeScanner();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                setResult(RESULT_CANCELED);
                closeScanner();
                return true;
            } catch (Exception e) {
                onExceptionThrown(e);
            }
        } else if (keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_FOCUS) {
            // Returning true consumes camera and focus keys so that no other handler acts on them.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The surface is stopped and dropped on every pause; onResume builds a new one.
            if (scannerView != null) {
                scannerView.stop();
                scannerView = null;
            }
        } catch (Throwable e) {
            onExceptionThrown(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The code type defaults to 1 and vibration to true when the launching intent omits
            // them.
            int codeType = getIntent().getIntExtra(fylsn.d_2.a(1845), 1);
            vibrateOnScan = getIntent().getBooleanExtra(fylsn.d_2.a(16), true);

            // The Camera2 surface needs API level M and a camera accepted by isCameraSupported;
            // every other case uses the legacy surface.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean cameraSupported = isCameraSupported();
                scannerView = cameraSupported ? new Camera2ScannerSurface(this) :
                        new LegacyScannerSurface(this);
            } else {
                scannerView = new LegacyScannerSurface(this);
            }

            scannerView.setImageScannerCallback(this);
            scannerView.setCodeType(codeType);

            // Clearing first removes the surface and overlay left from the previous resume.
            container.removeAllViews();
            container.addView(scannerView);

            boolean useOverlay = getIntent().getBooleanExtra(fylsn.d_2.a(17), false);
            if (useOverlay) {
                int color = getIntent().getIntExtra(fylsn.d_2.a(18), 0x99000000);
                overlayView = new ViewfinderOverlay(this, color);
                container.addView(overlayView);
            }

        } catch (Throwable e) {
            onExceptionThrown(e);
        }
    }

    @Override
    public void onScannedImage(String scannedResult, int codeType) {
        try {
            if (vibrateOnScan) {
                Vibrator vibrator = (Vibrator) getSystemService(fylsn.d_2.a(19));
                vibrator.vibrate(100);
            }
            Intent data = new Intent();
            // The caller receives the decoded text together with the code type that produced it.
            data.putExtra(fylsn.d_2.a(20), scannedResult);
            data.putExtra(fylsn.d_2.a(21), codeType);
            setResult(RESULT_OK, data);
            closeScanner();
        } catch (Throwable e) {
            onExceptionThrown(e);
        }
    }
}
