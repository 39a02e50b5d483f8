/*
 * Reads device identifiers for binding: the Android ID from secure settings, a hardware serial or
 * IMEI on older Android versions, and values persisted in an EncryptedPreferenceStore scoped by
 * the Android ID when those are unavailable. getDeviceBindingId falls back to a stored or random
 * UUID value and persists it, while getDeviceIdentity falls back to a stored IMEI. A
 * SecurityException from a hardware read becomes -4402 only when the phone permission is missing.
 */
package com.cyvevex.digipass.sdk.utils.devicebinding.identity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cyvevex.digipass.sdk.utils.devicebinding.DeviceBindingSDKException;

import strings.StringDecoder;

import java.util.UUID;

public class DeviceIdentifiers
{
    /**
     * Returns the stored value if present, otherwise a new random UUID; the UUID is not persisted
     * here, so the caller must store it.
     */
    private String resolveFallbackId(EncryptedPreferenceStore store) throws DeviceBindingSDKException {
        String uniqueValue = store.getStoredSecret();
        if (uniqueValue != null)
        {
            return uniqueValue;
        }

        return UUID.randomUUID().toString();
    }

    private String readSerial(Context context) throws DeviceBindingSDKException
    {
        String serial = null;
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // Android 8.0 Oreo or later
                serial = Build.getSerial();
            }
            else
            {
                serial = Build.SERIAL;
            }
        }
        catch(SecurityException ex)
        {
            // With the permission granted the exception is swallowed and null is returned, which
            // makes the caller fall back to the stored value.
            checkPhonePermission(context);
        }
        return serial;
    }

    private String readImei(Context context) throws DeviceBindingSDKException
    {
        try
        {
            final TelephonyManager tm = (TelephonyManager)context.getSystemService(StringDecoder.decode(5074));

            String uniqueValue;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                uniqueValue = tm.getDeviceId();
            }
            else
            {
                // From API 23 the IMEI of slot 0 is read.
                uniqueValue = tm.getDeviceId(0);
            }

            return uniqueValue;
        }
        catch(SecurityException ex)
        {
            checkPhonePermission(context);
        }
        return null;
    }

    private void checkPhonePermission(Context context) throws DeviceBindingSDKException
    {
        int permissionState = androidx.core.content.ContextCompat.checkSelfPermission(context, StringDecoder.decode(5075));
        if (permissionState != PackageManager.PERMISSION_GRANTED)
        {
            throw new DeviceBindingSDKException(-4402);
        }
    }

    public String getAndroidId(Context context)
    {
        return Settings.Secure.getString(context.getContentResolver(), StringDecoder.decode(5076));
    }

    public String getDeviceBindingId(Context context) throws DeviceBindingSDKException
    {
        String androidId = getAndroidId(context);
        EncryptedPreferenceStore store = new EncryptedPreferenceStore(context, androidId);
        String uniqueValue;

        // Above API 28 the serial is never read; a stored or random value is used instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
        {
            uniqueValue = this.resolveFallbackId(store);
        }
        else
        {
            uniqueValue = readSerial(context);
            if (uniqueValue == null || uniqueValue.equals(StringDecoder.decode(5077)))
            {
                uniqueValue = this.resolveFallbackId(store);
            }
        }

        // Stores only when nothing is stored yet, so the first value is kept; older versions still
        // return the serial read on each call.
        store.storeSecret(uniqueValue);

        return uniqueValue;
    }

    public String getDeviceIdentity(Context context) throws DeviceBindingSDKException
    {
        String androidId = getAndroidId(context);
        EncryptedPreferenceStore store = new EncryptedPreferenceStore(context, androidId);
        String imei;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
        {
            // Above API 28 only the stored IMEI is returned, which is null if none was ever
            // stored.
            return store.getStoredId();
        }

        imei = readImei(context);
        if(imei == null)
        {
            return store.getStoredId();
        }

        store.storeId(imei);
        return imei;
    }
}
