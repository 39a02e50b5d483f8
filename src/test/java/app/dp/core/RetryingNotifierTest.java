/*
 * Exercises three parts of push registration under Robolectric, each with real code: the retry
 * timing of RetryingNotifier, the failure codes TokenRequester hands to its callback, and the
 * checks RegistrationPayload makes while building its message. The retry test watches attempts
 * indirectly, through a context wrapper that timestamps each getSystemService call and wakes any
 * waiter. The waiting test thread and whichever thread makes the attempts share that list under
 * its own monitor.
 */
package app.dp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import com.cyvevex.digipass.sdk.utils.notification.client.RegistrationPayload;
import com.cyvevex.digipass.sdk.utils.notification.client.TokenRequester;
import com.cyvevex.digipass.sdk.utils.notification.client.exceptions.NotificationSDKClientException;
import com.cyvevex.dp4mobile.common.managers.PushNotificationManager;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RetryingNotifierTest {

    /** The application, noting when each registration attempt asks it for the network service. */
    static class AttemptRecorder extends ContextWrapper {
        /**
         * Guarded by its own monitor: every write here and every read in the test happens inside
         * synchronized (attempts).
         */
        final List<Long> attempts = new ArrayList<>();

        AttemptRecorder() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public Object getSystemService(String name) {
            synchronized (attempts) {
                // System.nanoTime is monotonic, so differences between entries measure the delay
                // even if the wall clock moves; notifyAll wakes the waiting test as soon as an
                // attempt lands.
                attempts.add(System.nanoTime());
                attempts.notifyAll();
            }
            // Delegates, so the lookup behaves as on the plain application and only the timing is
            // added.
            return super.getSystemService(name);
        }
    }

    // The network check asks for the connectivity service under a hidden name, which the platform
    // does not know, so every attempt fails there (-5456) and registration keeps retrying.
    @Test
    public void startRetryingTriesAgainWithDoublingDelays() throws Exception {
        AttemptRecorder context = new AttemptRecorder();
        final List<String> registered = new ArrayList<>();
        // The override only records payloads; the test expects it never to be called, since every
        // attempt fails.
        PushNotificationManager notifier = new RetryingNotifier(context) {
            @Override
            public void onRegistered(String payload) {
                registered.add(payload);
            }
        };

        notifier.startRetrying();

        List<Long> attempts = context.attempts;
        synchronized (attempts) {
            // A 10 second wall-clock deadline bounds the wait. wait(100) releases the monitor so
            // attempts can be added, and it rechecks every 100 ms even if a notify is missed.
            long end = System.currentTimeMillis() + 10000;
            while (attempts.size() < 3 && System.currentTimeMillis() < end) {
                attempts.wait(100);
            }
            assertTrue(attempts.size() >= 3);
            // The delay must at least double: at least 500,000,000 ns between the first two
            // attempts, then at least 1,000,000,000 ns. Only lower bounds are checked, because
            // scheduling can only lengthen a wait.
            assertTrue(attempts.get(1) - attempts.get(0) >= 500_000_000L);
            assertTrue(attempts.get(2) - attempts.get(1) >= 1000_000_000L);
        }
        assertTrue(registered.isEmpty());
    }

    @Test
    public void requestTokenReportsWhyItFails() {
        final List<Integer> codes = new ArrayList<>();
        TokenRequester.TokenCallback callback = new TokenRequester.TokenCallback() {
            @Override
            public void onSuccess(String data) {
                codes.add(0);
            }

            @Override
            public void onFailure(NotificationSDKClientException exception) {
                codes.add(exception.getErrorCode());
            }
        };

        // The assertion follows straight after, so both callbacks must run synchronously. The null
        // context fails with -5457 and the real application with -5456; a success would add 0 to
        // the list instead.
        TokenRequester.requestToken(null, callback);
        TokenRequester.requestToken(RuntimeEnvironment.getApplication(), callback);

        assertEquals(List.of(-5457, -5456), codes);
    }

    // The message names its text encoding by a hidden charset name, which the platform does not
    // know: a token that got this far fails with -5450.
    @Test
    public void registrationMessageNeedsATokenAndItsCharset() {
        RegistrationPayload payload = new RegistrationPayload();
        // With no token set, buildMessage fails with -5453 before any encoding step.
        assertEquals(-5453, assertThrows(NotificationSDKClientException.class,
                payload::buildMessage).getErrorCode());

        payload.setToken("token");
        NotificationSDKClientException error = assertThrows(NotificationSDKClientException.class,
                payload::buildMessage);
        assertEquals(-5450, error.getErrorCode());
        // The UnsupportedEncodingException kept as the cause shows that the -5450 comes from the
        // charset lookup, not from the token.
        assertTrue(error.getCause() instanceof UnsupportedEncodingException);
    }
}
