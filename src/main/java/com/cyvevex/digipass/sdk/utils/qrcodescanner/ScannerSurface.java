/*
 * Base view for the camera scanner surfaces. It holds the owning activity, the result callback and
 * the requested code type, plus helpers for orientation, aspect ratio and cropping frames.
 * Subclasses implement stop, which the activity calls on pause and on close.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceView;

@SuppressLint("NewApi")
public abstract class ScannerSurface extends SurfaceView {

    public Activity activity;
    public ScannerCallback callback;
    public int codeType;
    public boolean cropEnabled = false;

    public ScannerSurface(Activity activity) {
        super(activity);
        this.activity = activity;
        // Touches are discarded while another window covers this view.
        setFilterTouchesWhenObscured(true);
    }

    /**
     * For positive sizes the result is at least 1 and does not depend on argument order; 1920 and
     * 1080 give about 1.78.
     */
    public float aspectRatio(float s1, float s2) {
        return Math.max(s1, s2) / Math.min(s1, s2);
    }

    public int getDeviceDefaultOrientation() {
        Configuration config = getResources().getConfiguration();
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // A landscape configuration at rotation 0 or 180, or a portrait one at 90 or 270, means
        // the device's natural orientation is landscape; otherwise it is portrait.
        return (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                config.orientation == Configuration.ORIENTATION_LANDSCAPE) ||

                ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                        config.orientation == Configuration.ORIENTATION_PORTRAIT)) ?

                Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    public abstract void stop();

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public void setImageScannerCallback(ScannerCallback callback) {
        this.callback = callback;
    }

    public Rect computeCropRect(int width, int height) {
        // With the overlay, the crop is a centred square whose side is half the longer edge,
        // capped at the shorter edge. For example, 1920x1080 gives Rect(480, 60, 1440, 1020), and
        // 2400x1000 caps large to 2000 and gives Rect(700, 0, 1700, 1000).
        if (((QRCodeScannerSDKActivity) activity).isOverlayEnabled()) {
            int small = Math.min(width, height);
            int large = Math.max(width, height);
            large = ((large / 2) > small) ? small * 2 : large;
            int padding = (int) ((float) large / 2);
            int left = ((width - padding) / 2);
            int top = ((height - padding) / 2);
            return new Rect(left, top, left + padding, top + padding);
        } else {
            return new Rect(0, 0, width, height);
        }
    }

    public byte[] cropImage(byte[] data, int width, int height, Rect rect) {
        // data is read as one byte per pixel in rows of width bytes, so rect must lie inside width
        // by height. The output rows are rect.width() bytes long.
        byte[] out = new byte[rect.width() * rect.height()];
        for (int y = rect.top; y < rect.bottom; y++) {
            int yPos = y * width;
            int outYPos = (y - rect.top) * rect.width();
            for (int x = rect.left; x < rect.right; x++) {
                out[(x - rect.left) + outYPos] = data[x + yPos];
            }
        }
        return out;
    }

}
