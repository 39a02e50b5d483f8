/*
 * Opens the default camera in the constructor, and on each surfaceChanged restarts the preview on
 * this surface, rotated for the device's natural orientation, with this object receiving the
 * frames. Each NV21 frame goes to the luma decoder when bit 1 of codeType is set, then, if nothing
 * was found and bit 2 is set, through an RGB conversion to the second decoder. The first result or
 * error stops and releases the camera and calls the callback directly on the thread that delivers
 * frames.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.cyvevex.digipass.sdk.utils.qrcodescanner.obfuscated.YuvToRgbConverter;

/**
 * Scanner surface on the legacy camera API: the back camera previews on this surface and each
 * NV21 preview frame is decoded until a code is found. Code type bits: 1 QR code, 2 Cronto.
 */
@SuppressWarnings("deprecation")
public class LegacyScannerSurface extends ScannerSurface implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;

    public LegacyScannerSurface(Activity activity) throws QRCodeScannerSDKException {
        super(activity);
        // Camera.open() gives the first back-facing camera, or null when the device has none,
        // which becomes -4502.
        camera = Camera.open();
        if (camera == null) {
            throw new QRCodeScannerSDKException(-4502);
        }
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null) {
            return;
        }
        try {
            // The preview is stopped before its display and orientation change, and restarted
            // afterwards.
            camera.stopPreview();
            // A portrait-natural device needs the back camera's image turned by 90 degrees.
            camera.setDisplayOrientation(getDeviceDefaultOrientation() == Configuration.ORIENTATION_PORTRAIT ? 90 : 0);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            stop();
            callback.onExceptionThrown(e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        try {
            Camera.Size size = camera.getParameters().getPreviewSize();
            Rect rect = cropEnabled ? computeCropRect(size.width, size.height) : new Rect(0, 0, size.width, size.height);
            String result = null;
            int found = 1;
            if ((codeType & 1) != 0) {
                // An NV21 frame begins with its full-size Y plane, so the uncropped data serves as
                // the luma image as it is.
                byte[] luma = cropEnabled ? cropImage(data, size.width, size.height, rect) : data;
                result = QRCodeScannerSDKJNIWrapper.DecodeQRImage(luma, rect.width(), rect.height());
            }
            if (result == null && (codeType & 2) != 0) {
                YuvToRgbConverter rgb = new YuvToRgbConverter(data, size.width, size.height, rect);
                result = QRCodeScannerSDKJNIWrapper.DecodeCrontoImage(rgb.getRgbData(), rgb.getWidth(), rgb.getHeight());
                found = 2;
            }
            // After stop() the camera is null, so no later frame is decoded.
            if (result != null) {
                stop();
                callback.onScannedImage(result, found);
            }
        } catch (Throwable e) {
            stop();
            callback.onExceptionThrown(e);
        }
    }

    @Override
    public void stop() {
        if (camera != null) {
            // The frame callback is removed before release so no frame reaches a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
