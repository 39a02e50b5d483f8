/*
 * Checks DPMobileApplication as the application Robolectric creates: the properties and managers
 * its startup installs, the work it posts to the main looper, and how ErrorDialog either shows an
 * error at once or holds it until an activity is set. The tests share static state: the current
 * activity, ErrorDialog.pending and the manager instances. For that reason the @After hook clears
 * the current activity after each test.
 */
package com.cyvevex.digipass.mobile.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.BiometricKeyManager;
import com.cyvevex.dp4mobile.common.managers.ConfigManager;
import com.cyvevex.dp4mobile.common.managers.ConfigurationFileManager;
import com.cyvevex.dp4mobile.common.managers.DeviceIdManager;
import com.cyvevex.dp4mobile.common.managers.GeolocationManager;
import com.cyvevex.dp4mobile.common.managers.HttpManager;
import com.cyvevex.dp4mobile.common.managers.ProductInfoManager;
import com.cyvevex.dp4mobile.common.managers.PromptController;
import com.cyvevex.dp4mobile.common.managers.PushNotificationManager;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.utils.AbstractStaticProperties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DPMobileApplicationTest {

    /**
     * Looks up a text by its number through StringDecoder; the numbers are used as given.
     */
    static String key(int n) {
        return strings.StringDecoder.decode(n);
    }

    @After
    public void noActivity() {
        // The current activity is static; left set, it would make the next test's error show at
        // once instead of pending.
        DPMobileApplication.setCurrentActivity(null);
    }

    @Test
    public void startInstallsEveryManagerAndLoadsTheProperties() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DPMobileApplication);
        assertSame(RuntimeEnvironment.getApplication().getAssets(), DPMobileApplication.getAssetManager());
        // Before the looper idles, only the startup properties exist, so key(505) is still null
        // here.
        assertEquals("loading", AbstractStaticProperties.getProperty(key(1884)));
        assertEquals("restarting", AbstractStaticProperties.getProperty(key(504)));
        assertNull(AbstractStaticProperties.getProperty(key(505)));
        // Every manager static must be non-null straight after onCreate; assertNotNull stops at
        // the first one that is not.
        Object[] installed = {DeviceIdManager.instance, SessionManager.getInstance(), ConfigurationFileManager.instance,
                HttpManager.instance, ConfigManager.getInstance(), ProductInfoManager.instance, GeolocationManager.instance,
                AppContext.getInstance(), BiometricKeyManager.instance, PromptController.instance, PushNotificationManager.instance};
        for (Object manager : installed) {
            assertNotNull(manager);
        }
        assertNull(ErrorDialog.pending);

        // once onCreate has returned: the configuration is loaded and the push registration starts
        final boolean[] started = {false};
        // Swapped in before idling, so the posted task calls this stub instead of real
        // registration. The test thus relies on the task reading PushNotificationManager.instance
        // when it runs, not when it was posted.
        PushNotificationManager.instance = new PushNotificationManager() {
            @Override
            public void startRetrying() {
                started[0] = true;
            }
        };
        // Runs the tasks onCreate posted: the configuration load and the start of push
        // registration.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(started[0]);
        // The "OK" text comes from the configuration the posted task loads, so it exists only
        // after idling.
        assertEquals("OK", AppContext.getRecords().getLoginSection().getButton(key(4746)).getText());
        assertNull(ErrorDialog.pending);
    }

    @Test
    public void errorDialogShowsTheErrorAndItsCauses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DPMobileApplication.setCurrentActivity(activity);
        // With an activity set, the dialog is posted to the main looper and appears only after the
        // idle.
        ErrorDialog.showError(new ControllerException("outer", new IllegalStateException("inner")));
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The single cause is appended as key(1505) and key(1503), the cause's class name,
        // key(1504), then its message, straight after the outer message.
        String expected = "outer" + key(1505) + key(1503) + IllegalStateException.class.getName() + key(1504) + "inner";
        assertEquals(expected, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void errorWithoutActivityIsShownOnceOneIsSet() {
        ControllerException error = new ControllerException("at start");
        // No activity is set, so the error is stored in ErrorDialog.pending rather than shown.
        ErrorDialog.showError(error);
        assertSame(error, ErrorDialog.pending);

        // Setting an activity takes the pending error, clears the field and posts its dialog,
        // which the idle then shows.
        DPMobileApplication.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ErrorDialog.pending);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
