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

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    private final c_2 callback = new c_2() {
        public void a() { events.add("fallback"); }
        public void b() { events.add("cancel"); }
        public void c(int code, String message) { events.add("info"); }
        public void d(int code, String message) { events.add(code + " " + message); }
        public void e() { events.add("success"); }
    };

    private b_2 parameters() {
        b_2.a_2 builder = new b_2.a_2(activity);
        builder.o("Title");
        builder.m("Message");
        builder.n("Touch the sensor");
        builder.q(false);
        return builder.e();
    }

    @Test
    public void noSensorMeansNotAvailable() {
        BiometricSensorSDKException e = assertThrows(BiometricSensorSDKException.class, () -> a_2.f(callback, activity, parameters()));
        assertEquals(-5203, e.getErrorCode());
        assertEquals(-5201, assertThrows(BiometricSensorSDKException.class, () -> a_2.c(null)).getErrorCode());
    }

    @Test
    public void promptEndsThroughTheCallback() throws Exception {
        assertFalse(a_2.c(activity));
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        assertTrue(a_2.c(activity));
        assertTrue(a_2.d(activity));

        a_2.f(callback, activity, parameters());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        a_2.f(callback, activity, parameters());
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "locked");
        a_2.f(callback, activity, parameters());
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE, "busy");
        a_2.f(callback, activity, parameters());
        a_2.e();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("success", "fallback", "-5212 busy", "cancel"), events);

        ((ShadowBiometricManager) Shadow.extract(activity.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        assertFalse(a_2.d(activity));
    }
}
