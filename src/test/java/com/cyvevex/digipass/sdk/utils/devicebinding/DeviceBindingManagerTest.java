/*
 * Checks the two entry points of DeviceBindingManager under Robolectric: getDeviceBinding, which
 * takes a DeviceBindingParams, and legacyBinding, which takes a secret and a context. Each case is
 * judged by the error code, and sometimes the cause, of the DeviceBindingSDKException that is
 * thrown. The params helper builds the input and switches the two identifier sources on or off.
 * The failure helper runs a call and returns the exception it must throw.
 */
package com.cyvevex.digipass.sdk.utils.devicebinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.io.UnsupportedEncodingException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceBindingManagerTest {

    /**
     * A 64-character hex secret is accepted past validation, while the same text minus its first
     * character (63 characters) is refused with -4404.
     */
    private static final String SECRET = "0123456789ABCDEF0123456789ABCDEF0123456789ABCDEF0123456789ABCDEF";
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Both flags are set explicitly, so each case chooses which identifier sources the binding may
     * use. With both off, the call fails with -4405.
     */
    private static DeviceBindingParams params(String secret, Context context, boolean androidId, boolean deviceId) {
        DeviceBindingParams params = new DeviceBindingParams(secret, context);
        params.setAndroidIdEnabled(androidId);
        params.setDeviceIdEnabled(deviceId);
        return params;
    }

    /**
     * Returns the exception so the caller can check its code and cause; the assertion fails if
     * nothing is thrown or another type is thrown.
     */
    private static DeviceBindingSDKException failure(org.junit.function.ThrowingRunnable call) {
        return assertThrows(DeviceBindingSDKException.class, call);
    }

    @Test
    public void fingerprintsStopAtTheHiddenCharsetAndCipher() {
        // The text to hash is encoded with a charset named by a hidden string: -4400
        DeviceBindingSDKException e = failure(() -> DeviceBindingManager.getDeviceBinding(params(SECRET, context, true, false)));
        assertEquals(-4400, e.getErrorCode());
        assertTrue(e.getCause() instanceof UnsupportedEncodingException);
        e = failure(() -> DeviceBindingManager.legacyBinding(SECRET, context));
        assertEquals(-4400, e.getErrorCode());
        assertTrue(e.getCause() instanceof UnsupportedEncodingException);
        // The device id is kept encrypted under a cipher named by a hidden string: -4408
        assertEquals(-4408, failure(() -> DeviceBindingManager.getDeviceBinding(params(SECRET, context, true, true))).getErrorCode());
    }

    @Test
    public void reportsErrorCodes() {
        // A null params object is refused with -4406, a null secret with -4403, and a short secret
        // with -4404.
        assertEquals(-4406, failure(() -> DeviceBindingManager.getDeviceBinding(null)).getErrorCode());
        assertEquals(-4403, failure(() -> DeviceBindingManager.getDeviceBinding(params(null, context, true, true))).getErrorCode());
        assertEquals(-4404, failure(() -> DeviceBindingManager.getDeviceBinding(params(SECRET.substring(1), context, true, true))).getErrorCode());
        // With both identifier sources disabled there is nothing to bind to, which gives -4405.
        assertEquals(-4405, failure(() -> DeviceBindingManager.getDeviceBinding(params(SECRET, context, false, false))).getErrorCode());
        // A null context gives -4401 on both the new and the legacy path.
        assertEquals(-4401, failure(() -> DeviceBindingManager.getDeviceBinding(params(SECRET, null, true, true))).getErrorCode());
        assertEquals(-4401, failure(() -> DeviceBindingManager.legacyBinding(SECRET, null)).getErrorCode());
    }
}
