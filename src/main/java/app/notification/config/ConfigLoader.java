/*
 * Loads notification settings once from a properties file in the app's assets and exposes them
 * through getters. getInstance builds the single shared instance on first use. loadProperties
 * picks the first asset whose name contains either of two fragments and parses it. The constructor
 * then validates each entry and resolves icon and title names to resources in the app's package.
 * Every failure surfaces as NotificationSDKClientException, so isConfigured can report the outcome
 * as a boolean, and the Context given on the first successful call fixes all values.
 */
package app.notification.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;

import com.cyvevex.digipass.sdk.utils.notification.client.exceptions.NotificationSDKClientException;

import strings.StringDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * This class is used to read the configuration of the SDK.
 */
public class ConfigLoader {

    /**
     * Stays null until a construction succeeds, so a failed load is retried on the next
     * getInstance call.
     */
    private static ConfigLoader instance = null;

    private String appId;
    private int color;
    private String footer;
    private String title;
    private boolean enabled;
    private int smallIconResId;
    private int iconResId;


    /**
     * The app id and the main icon are required, and a missing or unresolvable one aborts with
     * -5459. Optional entries keep their defaults when absent: small icon id and color 0, enabled
     * false, footer null.
     */
    private ConfigLoader(Context context) throws NotificationSDKClientException {

        Properties properties;

        try {
            properties = loadProperties(context);

            this.appId = properties.getProperty(StringDecoder.decode(1333));
            if (StringUtils.isEmpty(appId)) {
                throw new NotificationSDKClientException(-5459);
            }

            String icon = properties.getProperty(StringDecoder.decode(1334));
            if (StringUtils.isEmpty(icon)) {
                throw new NotificationSDKClientException(-5459);
            }
            if (!icon.endsWith(StringDecoder.decode(1332))) {
                throw new NotificationSDKClientException(-5459);
            }
            // Drops the last four characters before looking the name up in the app's own package;
            // getIdentifier returns 0 when nothing matches.
            String iconResString = icon.substring(0, icon.length() - 4);
            this.iconResId = context.getResources().getIdentifier(iconResString, StringDecoder.decode(1331), context.getPackageName());
            if (this.iconResId == 0) {
                throw new NotificationSDKClientException(-5459);
            }

            // The small icon is optional, but when given it must pass the same suffix and lookup
            // checks as the main icon.
            icon = properties.getProperty(StringDecoder.decode(1335));
            if (!StringUtils.isEmpty(icon)) {
                if (!icon.endsWith(StringDecoder.decode(1332))) {
                    throw new NotificationSDKClientException(-5459);
                }
                iconResString = icon.substring(0, icon.length() - 4);
                this.smallIconResId = context.getResources().getIdentifier(iconResString, StringDecoder.decode(1331), context.getPackageName());
                if (this.smallIconResId == 0) {
                    throw new NotificationSDKClientException(-5459);
                }
            }

            String colorString = properties.getProperty(StringDecoder.decode(1336));
            if (!StringUtils.isEmpty(colorString)) {
                try {
                    // Color.parseColor accepts forms such as "#RRGGBB"; anything it rejects
                    // becomes -5459.
                    this.color = Color.parseColor(colorString);
                } catch (IllegalArgumentException e) {
                    throw new NotificationSDKClientException(-5459);
                }
            }

            String titleString = properties.getProperty(StringDecoder.decode(1337));
            if (StringUtils.isEmpty(titleString)) {
                this.title = StringDecoder.decode(1339);
            } else {
                // A title that names a resource is replaced by that resource's text; otherwise the
                // raw string is used as the title.
                int resId = context.getResources().getIdentifier(titleString, StringDecoder.decode(1338), context.getPackageName());
                if (resId != 0) {
                    this.title = context.getString(resId);
                } else {
                    this.title = titleString;
                }
            }

            this.footer = properties.getProperty(StringDecoder.decode(1340));

            String enableString = properties.getProperty(StringDecoder.decode(1341));
            if (!StringUtils.isEmpty(enableString)) {
                try {
                    this.enabled = Boolean.parseBoolean(enableString);
                } catch (IllegalArgumentException e) {
                    throw new NotificationSDKClientException(-5459);
                }
            } else {
                this.enabled = false;
            }

        } catch (NotificationSDKClientException e) {
            // Rethrown unchanged so the specific code survives the generic catch below.
            throw e;
        } catch (Exception e) {
            // Any other failure, such as a resource lookup error, is reported with the same
            // configuration code.
            throw new NotificationSDKClientException(-5459);
        }
    }


    public static ConfigLoader getInstance(Context context) throws NotificationSDKClientException {
        if (instance == null) {
            instance = new ConfigLoader(context);
        }
        return instance;
    }


    private static Properties loadProperties(Context context) throws NotificationSDKClientException {
        // A null context gets its own code, -5457, distinct from the -5459 used for every other
        // load failure.
        if (context == null) {
            throw new NotificationSDKClientException(-5457);
        }
        Properties properties = new Properties();

        AssetManager assetManager;
        InputStream inputStream = null;
        try {
            assetManager = context.getAssets();
            String[] fileList = assetManager.list(StringDecoder.decode(1342));
            String propertiesFile = null;
            // Takes the first listed name containing either fragment, in the order
            // AssetManager.list returns them.
            for (String file : fileList) {
                if (file != null && (file.contains(StringDecoder.decode(1343)) || file.contains(StringDecoder.decode(1344)))) {
                    propertiesFile = file;
                    break;
                }
            }
            // If nothing matched, propertiesFile is still null here; a NullPointerException from
            // this call or the loop is mapped to -5459.
            inputStream = assetManager.open(propertiesFile);
            properties.load(inputStream);
            return properties;
        } catch (NullPointerException e) {
            throw new NotificationSDKClientException(-5459);
        } catch (IOException e) {
            throw new NotificationSDKClientException(-5459);
        } finally {
            // A close failure is ignored so it cannot replace the returned properties or the error
            // already thrown.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Triggers loading as a side effect and returns false on any configuration error instead of
     * throwing.
     */
    public static boolean isConfigured(Context context) {
        try {
            getInstance(context);
            return true;
        } catch (NotificationSDKClientException e) {
            return false;
        }
    }

    public int getColor() {
        return this.color;
    }

    public String getFooter() {
        return this.footer;
    }

    public String getTitle() {
        return this.title;
    }

    public int getIconResId() {
        return this.iconResId;
    }

    public int getSmallIconResId() {
        return this.smallIconResId;
    }

    public String getAppId() {
        return this.appId;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

}
