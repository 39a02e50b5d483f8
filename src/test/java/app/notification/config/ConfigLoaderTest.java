/*
 * Checks how ConfigLoader.getInstance fails and what isConfigured reports. A context wrapper logs
 * every getIdentifier call as type/name and lets a test swap the asset manager. Because the loader
 * runs against the real application resources, the lookup log shows how far loading got before it
 * failed.
 */
package app.notification.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import com.cyvevex.digipass.sdk.utils.notification.client.exceptions.NotificationSDKClientException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigLoaderTest {

    /** The application, with the resource lookups it is asked for noted, and assets that can be swapped. */
    static class LookupRecorder extends ContextWrapper {
        /**
         * Entries are defType + "/" + name, in call order.
         */
        final List<String> lookups = new ArrayList<>();
        AssetManager assets;
        private final Resources resources;

        LookupRecorder() {
            super(RuntimeEnvironment.getApplication());
            Resources base = getBaseContext().getResources();
            // A Resources subclass over the same assets, metrics and configuration, so identifiers
            // resolve exactly as before and only the recording is added.
            resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public int getIdentifier(String name, String defType, String defPackage) {
                    lookups.add(defType + "/" + name);
                    return super.getIdentifier(name, defType, defPackage);
                }
            };
            // A plain field rather than a fixed value, so a test can point it at other assets
            // before the loader runs.
            assets = getBaseContext().getAssets();
        }

        @Override
        public Resources getResources() {
            return resources;
        }

        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }

    /**
     * Runs getInstance and returns the code of the NotificationSDKClientException it must throw;
     * the test fails if nothing is thrown.
     */
    private static int errorCode(LookupRecorder context) {
        return assertThrows(NotificationSDKClientException.class,
                () -> ConfigLoader.getInstance(context)).getErrorCode();
    }

    @Test
    public void missingContextHasItsOwnCode() {
        assertEquals(-5457, assertThrows(NotificationSDKClientException.class,
                () -> ConfigLoader.getInstance(null)).getErrorCode());
        assertFalse(ConfigLoader.isConfigured(null));
    }

    // The shipped file is found and read, but the icon's resource type is a hidden platform name
    // the resources do not know, so the icon is not found and the configuration counts as bad.
    @Test
    public void shippedConfigurationStopsAtTheIconLookup() {
        LookupRecorder context = new LookupRecorder();

        assertEquals(-5459, errorCode(context));
        // The expected name is "notification_icon" plus the suffix key(1332), with its last four
        // characters cut off, under type key(1331). A list of exactly one lookup proves loading
        // stopped at the icon.
        String icon = "notification_icon" + StringDecoder.decode(1332);
        assertEquals(List.of(StringDecoder.decode(1331) + "/" + icon.substring(0, icon.length() - 4)),
                context.lookups);
        assertFalse(ConfigLoader.isConfigured(context));
    }

    @Test
    public void missingFileIsABadConfiguration() {
        LookupRecorder context = new LookupRecorder();
        // The system assets do not hold the app's asset files, so the configuration file is not
        // found. The empty lookup list shows the same -5459 arises before any icon lookup.
        context.assets = Resources.getSystem().getAssets();

        assertEquals(-5459, errorCode(context));
        assertTrue(context.lookups.isEmpty());
    }
}
