/*
 * Drives NotificationIntentService under Robolectric. It builds the service with an Intent whose
 * extras carry one push message and starts it once. It then checks the warnings logged under the
 * service's LOG_TAG, the notifications posted, and the next activity started. A separate test
 * covers TokenRequester, which reads the extras of a notification intent: a token string, a map of
 * data and a boolean flag, under the keys the test writes with d_2.a.
 */
package com.cyvevex.digipass.sdk.utils.notification.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.cyvevex.digipass.sdk.utils.notification.client.exceptions.NotificationSDKClientException;
import fylsn.d_2;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationIntentServiceTest {

    /** Delivers one push message with the given data to the manifest's messaging service. */
    private static void deliver(Map<String, String> data) {
        // Each map entry becomes a string extra of the intent. create followed by startCommand
        // with start id 1 hands that intent to the service as a single start request.
        Intent message = new Intent();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            message.putExtra(entry.getKey(), entry.getValue());
        }
        Robolectric.buildService(NotificationIntentService.class, message).create().startCommand(0, 1);
    }

    /**
     * Each call returns a new map, so one test can remove an entry without affecting another. The
     * amount entry lies outside the four service keys.
     */
    private static Map<String, String> message() {
        Map<String, String> data = new HashMap<>();
        data.put(d_2.a(243), "7");
        data.put(d_2.a(244), "Payment");
        data.put(d_2.a(245), "Please confirm the payment");
        data.put(d_2.a(246), "action-1");
        data.put("amount", "12.50");
        return data;
    }

    /**
     * Returns everything logged under the service's tag so far in the current test.
     */
    private static List<ShadowLog.LogItem> warnings() {
        return ShadowLog.getLogsForTag(NotificationIntentService.LOG_TAG);
    }

    // The notification configuration never loads here (its icon type is a hidden platform name), so
    // the message takes the service's error path: a warning with the code, and neither a posted
    // notification nor a started activity.
    @Test
    public void messageIsDroppedWithAWarningWhenTheConfigurationIsBad() {
        Application app = RuntimeEnvironment.getApplication();

        deliver(message());

        // The error path logs exactly one warning, and it ends with the code -5459.
        assertEquals(1, warnings().size());
        assertTrue(warnings().get(0).msg.endsWith("-5459"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification is posted and no activity is started.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void messageWithoutBodyIsIgnored() {
        Map<String, String> data = message();
        // The entry removed here is the one holding action-1.
        data.remove(d_2.a(246));

        deliver(data);

        // Not even a warning is logged: without that entry the message is skipped before the path
        // that failed in the previous test.
        assertTrue(warnings().isEmpty());
    }

    // What DigipassActivity reads from a notification intent, under the keys the service writes.
    @Test
    public void notificationIntentIsReadUnderTheServiceKeys() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("amount", "12.50");
        // The intent carries a string, a HashMap and a boolean, under the same three keys that
        // TokenRequester reads.
        Intent intent = new Intent()
                .putExtra(d_2.a(237), "action-1")
                .putExtra(d_2.a(238), params)
                .putExtra(d_2.a(240), true);

        assertTrue(TokenRequester.hasToken(intent));
        assertEquals("action-1", TokenRequester.getTokenExtra(intent));
        // The data map comes back equal to the one that was put in.
        assertEquals(params, TokenRequester.getDataExtras(intent));
        assertTrue(TokenRequester.getBooleanFlag(intent));

        // hasToken answers false for an empty intent instead of throwing. getDataExtras on an
        // empty intent throws -5455, and getTokenExtra on a null intent throws -5454.
        assertFalse(TokenRequester.hasToken(new Intent()));
        assertEquals(-5455, assertThrows(NotificationSDKClientException.class,
                () -> TokenRequester.getDataExtras(new Intent())).getErrorCode());
        assertEquals(-5454, assertThrows(NotificationSDKClientException.class,
                () -> TokenRequester.getTokenExtra(null)).getErrorCode());
    }
}
