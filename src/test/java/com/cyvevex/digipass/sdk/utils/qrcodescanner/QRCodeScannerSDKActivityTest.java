/*
 * Runs the scanner Activity end to end under Robolectric, through the subclass the app starts. The
 * scanner helper builds each controller and prepares the device. The tests cover a QR code fed in
 * as a camera preview frame, a missing camera permission, the back key, and pausing during a scan.
 * Each is judged by the Activity's result code, its result extras and whether it is finishing. The
 * helper only builds the controller, so each test decides how far to drive the lifecycle: create
 * alone, or full setup.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.cyvevex.digipass.mobile.android.views.activities.KillableQRCodeScannerSDKActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QRCodeScannerSDKActivityTest {

    /** The scanner as DigipassActivity starts it, for QR codes, on a device that names its camera permission, feature and services as the code asks. */
    private static ActivityController<KillableQRCodeScannerSDKActivity> scanner(boolean cameraGranted) {
        Application app = RuntimeEnvironment.getApplication();
        // The feature, and the permission when asked for, are set on the shared application before
        // the activity is built.
        shadowOf(app.getPackageManager()).setSystemFeature(fylsn.d_2.a(13), true);
        if (cameraGranted) {
            shadowOf(app).grantPermissions(fylsn.d_2.a(12));
        }
        // The value 1 put here returns as an int extra in the successful scan result.
        Intent intent = new Intent(app, KillableQRCodeScannerSDKActivity.class).putExtra(guard.StringDecoder.get(1845), 1);
        ActivityController<KillableQRCodeScannerSDKActivity> controller = Robolectric.buildActivity(KillableQRCodeScannerSDKActivity.class, intent);
        // Two service names from d_2.a are pointed at the shadow camera and vibrator services on
        // the activity's own base context, so lookups under those names return them.
        ShadowContextImpl device = Shadow.extract(controller.get().getBaseContext());
        device.setSystemService(fylsn.d_2.a(11), app.getSystemService(CameraManager.class));
        device.setSystemService(fylsn.d_2.a(19), app.getSystemService(Vibrator.class));
        return controller;
    }

    @Test
    public void qrCodeInTheCameraFrameIsReturned() throws Exception {
        Activity activity = scanner(true).setup().get();
        // The scanner surface sits as the first child of the content view's first child; the casts
        // fail if that layout changes.
        ScannerSurface surface = (ScannerSurface) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The private camera field is read by reflection so the frame can be built to the camera's
        // preview size.
        Camera camera = ReflectionHelpers.getField(surface, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A surface change with the preview dimensions is emitted before any frame is delivered.
        shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, size.width, size.height);

        // an NV21 frame: the code's modules in the luma plane, neutral chroma
        BitMatrix code = new QRCodeWriter().encode("scanned text", BarcodeFormat.QR_CODE, size.height, size.height);
        // NV21 holds width times height luma bytes followed by half as many chroma bytes; for
        // example, 640x480 gives 307200 + 153600 = 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 sets every chroma byte to neutral; the luma plane is overwritten just below.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // The code is encoded as a square of the preview height, so columns past its width
                // are treated as light rather than read outside the matrix.
                boolean dark = x < code.getWidth() && code.get(x, y);
                // 16 and 235 are the black and white ends of video-range luma.
                frame[y * size.width + x] = (byte) (dark ? 16 : 235);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);

        ShadowActivity result = shadowOf(activity);
        // On success the result is RESULT_OK, with the decoded text and the int 1 in the result
        // intent, and the activity finishes.
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals("scanned text", result.getResultIntent().getStringExtra(fylsn.d_2.a(20)));
        assertEquals(1, result.getResultIntent().getIntExtra(fylsn.d_2.a(21), 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedCameraPermissionEndsWithItsErrorCode() {
        // Create alone is enough for the permission check to end the activity: the result code is
        // 2, and the exception is carried as a serializable extra.
        Activity activity = scanner(false).create().get();

        ShadowActivity result = shadowOf(activity);
        assertEquals(2, result.getResultCode());
        QRCodeScannerSDKException e = (QRCodeScannerSDKException) result.getResultIntent().getSerializableExtra(fylsn.d_2.a(14));
        assertEquals(-4503, e.getErrorCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backCancels() {
        Activity activity = scanner(true).setup().get();
        // A single key-down of back cancels the scan and finishes the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void goingIdleWhileScanningEndsWithResult3() {
        // Window focus is given before pause and stop, and going idle in that state ends the scan
        // with result code 3.
        ActivityController<KillableQRCodeScannerSDKActivity> controller = scanner(true).setup().windowFocusChanged(true);
        controller.pause().stop();

        assertEquals(3, shadowOf(controller.get()).getResultCode());
        assertTrue(controller.get().isFinishing());
    }
}
