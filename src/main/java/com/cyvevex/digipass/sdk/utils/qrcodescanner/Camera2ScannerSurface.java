/*
 * Picks the first back-facing camera at construction, then on surfaceChanged chooses a YUV_420_888
 * frame size, resizes the surface to it when needed and, once the surface has that size, opens the
 * camera on a new handler thread. The camera repeats a preview request aimed at both this surface
 * and an ImageReader, and onImageAvailable decodes the reader's frames on that thread: the luma
 * plane when bit 1 of codeType is set, then an RGB conversion when bit 2 is set and nothing was
 * found yet. deliver() lets only the first result or error through; it stops the camera and calls
 * the callback on the UI thread.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.SurfaceHolder;

import com.cyvevex.digipass.sdk.utils.qrcodescanner.obfuscated.YuvToRgbConverter;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Scanner surface on the camera2 API: the back camera previews on this surface and sends
 * YUV_420_888 frames to an ImageReader, whose frames are decoded on a background thread until a
 * code is found. Code type bits: 1 QR code, 2 Cronto.
 */
@SuppressLint({"NewApi", "MissingPermission"})
public class Camera2ScannerSurface extends ScannerSurface implements SurfaceHolder.Callback, ImageReader.OnImageAvailableListener {

    private final CameraManager cameraManager;
    // Stays null when no camera reports a back-facing lens.
    private String cameraId;
    // Chosen once and kept for every later surfaceChanged call.
    private Size frameSize;
    // Set while a capture runs and cleared by stop() on the UI thread; onOpened reads it on the
    // handler thread, hence volatile.
    private volatile HandlerThread thread;
    private Handler handler;
    private ImageReader imageReader;
    private CameraDevice cameraDevice;
    private CameraCaptureSession session;
    // Set once by deliver(); after that no further result is delivered and surfaceChanged no
    // longer starts the camera.
    private boolean done;

    public Camera2ScannerSurface(Activity activity) throws CameraAccessException {
        super(activity);
        cameraManager = (CameraManager) activity.getSystemService(fylsn.d_2.a(11));
        for (String id : cameraManager.getCameraIdList()) {
            Integer lensFacing = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (lensFacing != null && lensFacing == CameraMetadata.LENS_FACING_BACK) {
                cameraId = id;
                break;
            }
        }
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, int format, int width, int height) {
        // A running capture or a scan that already ended ignores further size changes.
        if (thread != null || done) {
            return;
        }
        try {
            if (frameSize == null) {
                // the frame size nearest the view's shape, at most 1920x1080
                for (Size size : cameraManager.getCameraCharacteristics(cameraId)
                        .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(ImageFormat.YUV_420_888)) {
                    // Frames above 1920*1080 = 2,073,600 pixels are skipped, so 2560x1440
                    // (3,686,400) is out while 1920x1080 qualifies; a later size replaces the pick
                    // only when strictly closer in shape, so on a tie the size listed first stays.
                    if (size.getWidth() * size.getHeight() <= 1920 * 1080 && (frameSize == null
                            || Math.abs(aspectRatio(size.getWidth(), size.getHeight()) - aspectRatio(width, height))
                            < Math.abs(aspectRatio(frameSize.getWidth(), frameSize.getHeight()) - aspectRatio(width, height)))) {
                        frameSize = size;
                    }
                }
            }
            // setFixedSize makes the holder call surfaceChanged again with the new size, which
            // then passes this check; if no size passed the pixel limit, frameSize is still null
            // and the failure here goes to deliver as an error.
            if (width != frameSize.getWidth() || height != frameSize.getHeight()) {
                // the preview opens when the surface has the frame size
                holder.setFixedSize(frameSize.getWidth(), frameSize.getHeight());
                return;
            }
            // A dedicated thread keeps camera callbacks and frame decoding off the UI thread.
            thread = new HandlerThread(getClass().getSimpleName());
            thread.start();
            handler = new Handler(thread.getLooper());
            // The reader matches the surface, which now has frameSize; two images let
            // acquireLatestImage drop an older frame while a newer one waits.
            imageReader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 2);
            imageReader.setOnImageAvailableListener(this, handler);
            cameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice device) {
                    // Closing the device here keeps a camera opened after stop() from staying open
                    // with no field pointing to it.
                    if (thread == null) {
                        // stopped while the camera opened
                        device.close();
                        return;
                    }
                    // Kept so stop() can close it.
                    cameraDevice = device;
                    try {
                        // A session can only send to surfaces declared here, so both targets used
                        // by the request below must be listed.
                        device.createCaptureSession(Arrays.asList(holder.getSurface(), imageReader.getSurface()),
                                new CameraCaptureSession.StateCallback() {
                                    @Override
                                    public void onConfigured(CameraCaptureSession configured) {
                                        // Kept so stop() can close it.
                                        session = configured;
                                        try {
                                            CaptureRequest.Builder request = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                                            request.addTarget(holder.getSurface());
                                            request.addTarget(imageReader.getSurface());
                                            // Continuous autofocus refocuses on its own, with no
                                            // trigger request, as the code moves in front of the
                                            // lens.
                                            request.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                            // No capture callback is needed: frames reach the code
                                            // through the reader's listener.
                                            configured.setRepeatingRequest(request.build(), null, handler);
                                        } catch (Exception e) {
                                            // Any failure ends the scan through deliver, which
                                            // also stops the camera.
                                            deliver(null, 0, e);
                                        }
                                    }

                                    @Override
                                    public void onConfigureFailed(CameraCaptureSession failed) {
                                        // -4502 is the same code LegacyScannerSurface uses when no
                                        // camera can be opened.
                                        deliver(null, 0, new QRCodeScannerSDKException(-4502));
                                    }
                                }, handler);
                    } catch (Exception e) {
                        deliver(null, 0, e);
                    }
                }

                @Override
                public void onDisconnected(CameraDevice device) {
                    // Only closes the device; nothing is delivered to the callback here.
                    device.close();
                }

                @Override
                public void onError(CameraDevice device, int error) {
                    device.close();
                    deliver(null, 0, new QRCodeScannerSDKException(-4502));
                }
            }, handler);
        } catch (Exception e) {
            deliver(null, 0, e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        // Takes the newest frame and drops any older queued one; null means no frame is ready yet.
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        try {
            int width = image.getWidth();
            int height = image.getHeight();
            // Without cropping the decoders see the whole frame.
            Rect rect = cropEnabled ? computeCropRect(width, height) : new Rect(0, 0, width, height);
            String result = null;
            // found only becomes 2 when the second decoder runs, and it is delivered only when
            // that decoder returns text.
            int found = 1;
            if ((codeType & 1) != 0) {
                // the luma plane without its row padding
                Image.Plane plane = image.getPlanes()[0];
                // duplicate() gives an own position, so moving it row by row leaves the plane's
                // buffer untouched. The Y plane of YUV_420_888 has a pixel stride of 1, so each
                // row is width contiguous bytes; with width 1920 and rowStride 1984, rows are read
                // from 0, 1984, 3968, … and packed at 0, 1920, 3840, ….
                ByteBuffer buffer = plane.getBuffer().duplicate();
                byte[] luma = new byte[width * height];
                for (int row = 0; row < height; row++) {
                    buffer.position(row * plane.getRowStride());
                    buffer.get(luma, row * width, width);
                }
                if (cropEnabled) {
                    // After cropping, the luma buffer has the rect's size, matching the width and
                    // height passed to the decoder.
                    luma = cropImage(luma, width, height, rect);
                }
                result = QRCodeScannerSDKJNIWrapper.DecodeQRImage(luma, rect.width(), rect.height());
            }
            // The second decoder runs only when the first is not asked for or found nothing.
            if (result == null && (codeType & 2) != 0) {
                YuvToRgbConverter rgb = new YuvToRgbConverter(image, rect);
                result = QRCodeScannerSDKJNIWrapper.DecodeCrontoImage(rgb.getRgbData(), rgb.getWidth(), rgb.getHeight());
                found = 2;
            }
            // A frame with no code is dropped and the next frame is tried.
            if (result != null) {
                deliver(result, found, null);
            }
        } catch (Throwable e) {
            // Any throwable, including one from the native decoders, ends the scan as an error.
            deliver(null, 0, e);
        } finally {
            // Closing in finally returns the image to the reader; with only two images, a frame
            // left open would soon stop new frames from arriving.
            image.close();
        }
    }

    /** Hands a result or an error to the callback on the UI thread, once. */
    private synchronized void deliver(final String result, final int found, final Throwable error) {
        // Calls come from the handler thread and from surfaceChanged on the UI thread;
        // synchronized with the done flag lets exactly the first one through.
        if (done) {
            return;
        }
        done = true;
        // stop() and the callback run together on the UI thread, so the camera is released before
        // the callback sees the outcome.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stop();
                if (error != null) {
                    callback.onExceptionThrown(error);
                } else {
                    callback.onScannedImage(result, found);
                }
            }
        });
    }

    @Override
    public void stop() {
        // The session is closed before its device, and the thread quits last so callbacks already
        // posted to its handler can still finish.
        if (session != null) {
            session.close();
            session = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (thread != null) {
            // quitSafely runs messages already due before the looper ends; an onOpened arriving
            // later sees thread null and closes the device.
            thread.quitSafely();
            thread = null;
        }
    }
}
