/*
 * Runs BiometricSensorSDK under Robolectric against a real test Activity and records every
 * callback as a string in one ordered list, so a whole series of prompts is checked at once.
 * Support follows the fingerprint system feature in the shadow package manager, and availability
 * follows the shadow BiometricManager. Each authenticate call is ended either by a
 * ShadowBiometricPrompt session result or by closePrompt. The fields belong to the test instance,
 * so each test starts with a fresh Activity and an empty events list.
 */
package com.cyvevex.digipass.sdk.utils.biometricsensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BiometricSensorTest {

    /**
     * Built and driven through setup while the instance is constructed, so the Activity is resumed
     * before any test body runs.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    /**
     * Each callback appends one marker. onError keeps the code and the message, which shows how
     * platform errors are mapped: hardware unavailable with "busy" arrives as -5212 busy.
     */
    private final BiometricSensorCallback callback = new BiometricSensorCallback() {
        public void onLockout() { events.add("fallback"); }
        public void onCancel() { events.add("cancel"); }
        public void onInfo(int code, String message) { events.add("info"); }
        public void onError(int code, String message) { events.add(code + " " + message); }
        public void onSuccess() { events.add("success"); }
    };

    /**
     * Every authenticate call gets parameters built from the same values, with confirmation turned
     * off.
     */
    private BiometricPromptParams parameters() {
        BiometricPromptParams.Builder builder = new BiometricPromptParams.Builder(activity);
        builder.setTitle("Title");
        builder.setDialogMessage("Message");
        builder.setUserPrompt("Touch the sensor");
        builder.setConfirmationRequired(false);
        return builder.build();
    }

    @Test
    public void noSensorMeansNotAvailable() {
        // Without the fingerprint feature, authenticate throws -5203 and no prompt is shown.
        // isSupported on a null context throws -5201 instead of returning false.
        BiometricSensorSDKException e = assertThrows(BiometricSensorSDKException.class, () -> BiometricSensorSDK.authenticate(callback, activity, parameters()));
        assertEquals(-5203, e.getErrorCode());
        assertEquals(-5201, assertThrows(BiometricSensorSDKException.class, () -> BiometricSensorSDK.isSupported(null)).getErrorCode());
    }

    @Test
    public void promptEndsThroughTheCallback() throws Exception {
        // Support is read again on each call: false before the feature flag is set, and true right
        // after.
        assertFalse(BiometricSensorSDK.isSupported(activity));
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        assertTrue(BiometricSensorSDK.isSupported(activity));
        assertTrue(BiometricSensorSDK.isAvailable(activity));

        // Each authenticate must be followed by its own session result, so the four outcomes line
        // up with the four markers in order.
        BiometricSensorSDK.authenticate(callback, activity, parameters());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        BiometricSensorSDK.authenticate(callback, activity, parameters());
        // A lockout error comes through onLockout rather than onError, so it is recorded as
        // fallback.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "locked");
        BiometricSensorSDK.authenticate(callback, activity, parameters());
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE, "busy");
        BiometricSensorSDK.authenticate(callback, activity, parameters());
        // The fourth prompt is closed by the SDK itself. Idling the main looper lets any posted
        // callback run before the list is checked.
        BiometricSensorSDK.closePrompt();
        ShadowLooper.idleMainLooper();
        // The order is success, lockout, mapped hardware error, then cancel, one entry per prompt.
        assertEquals(List.of("success", "fallback", "-5212 busy", "cancel"), events);

        ((ShadowBiometricManager) Shadow.extract(activity.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        // Availability follows the manager's canAuthenticate, even though the fingerprint feature
        // is still present.
        assertFalse(BiometricSensorSDK.isAvailable(activity));
    }
}
