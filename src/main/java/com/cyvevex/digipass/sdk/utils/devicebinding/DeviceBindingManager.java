/*
 * Derives a device binding string by hashing device identifiers together with a caller-supplied
 * secret and encoding the digest. getDeviceBinding validates a parameter object and builds the
 * hash input from the Android ID, a persisted device value, or both, obtained through
 * DeviceIdentifiers. It then appends the secret and a fixed 64-character suffix. legacyBinding
 * follows the same hash-and-encode path with fewer checks and a different identifier, and both map
 * failures onto negative DeviceBindingSDKException codes.
 */
package com.cyvevex.digipass.sdk.utils.devicebinding;

import android.content.Context;

import com.cyvevex.digipass.sdk.utils.devicebinding.identity.DeviceIdentifiers;
import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;
import com.cyvevex.digipass.sdk.utils.utilities.CryptoResult;

import strings.StringDecoder;

import java.util.Locale;

public class DeviceBindingManager
{
	// Fixed value appended to the merchant secret before hashing
	public static String getFixedSuffix()
	{
	    // Builds a fresh 64-character string on every call, each character being its table entry
	    // plus 14 masked to 8 bits; changing the table changes every binding produced.
	    StringBuilder builder = new  StringBuilder();
        int[] chars = {34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34,
                34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34,
                34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34,
                34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34};
        for (int i = 0; i < 64; i++)
        {
            builder.append((char) ((chars[i] + 14) & 0xFF));
        }

        return builder.toString();
	}

	public static String getDeviceBinding(DeviceBindingParams parameters) throws DeviceBindingSDKException
    {
        // A new DeviceIdentifiers is used per call, and reading its device value can persist that
        // value in preferences as a side effect.
        return buildBindingFromParams(parameters, new DeviceIdentifiers());
    }

    private static String buildBindingFromParams(DeviceBindingParams parameters, DeviceIdentifiers deviceIdentifiers) throws DeviceBindingSDKException
    {
        try
        {
            // Checks run in a fixed order and the first failure wins: a 63-character secret with a
            // null context yields -4404, not -4401, because the length check comes first.
            if (parameters == null)
            {
                throw new DeviceBindingSDKException(-4406);
            }

            String merchantSecret = parameters.getSecret();
            Context context = parameters.getContext();
            boolean usesAndroidId = parameters.isAndroidIdEnabled();
            boolean usesDeviceId = parameters.isDeviceIdEnabled();

            if (merchantSecret == null)
            {
                throw new DeviceBindingSDKException(-4403);
            }

            if (merchantSecret.length() < 64)
            {
                throw new DeviceBindingSDKException(-4404);

            }

            if (!usesAndroidId && !usesDeviceId)
            {
                throw new DeviceBindingSDKException(-4405);
            }

            if (context == null)
            {
                throw new DeviceBindingSDKException(-4401);
            }

            // Hash input order is Android ID, device value, secret, suffix; a null identifier is
            // skipped rather than appended, so the result stays the same only while the same
            // identifiers are available.
            StringBuilder sourceString = new StringBuilder();
            if (usesAndroidId)
            {
                // Upper-casing with Locale.US keeps the input independent of the device's default
                // locale, so the same identifier always contributes the same characters.
                String androidId = deviceIdentifiers.getAndroidId(context);
                if (androidId != null)
                    sourceString.append(androidId.toUpperCase(Locale.US));
            }

            if (usesDeviceId)
            {
                String deviceBindingId = deviceIdentifiers.getDeviceBindingId(context);
                if (deviceBindingId != null)
                    sourceString.append(deviceBindingId.toUpperCase(Locale.US));
            }

            sourceString.append(merchantSecret).append(DeviceBindingManager.getFixedSuffix());

            // Algorithm code 3 selects the hash in ByteStringUtils, the charset name comes from
            // StringDecoder, and a nonzero status becomes -4400.
            CryptoResult cryptoResult = ByteStringUtils.hash((byte) 3, sourceString.toString().getBytes(StringDecoder.decode(2916)));
            if (cryptoResult.getStatus() != 0)
            {
                throw new DeviceBindingSDKException(-4400);
            }
            return ByteStringUtils.encode(cryptoResult.getData());
        }
        catch (DeviceBindingSDKException ex)
        {
            // Rethrown unchanged so a specific validation code is not replaced by the generic
            // -4400 below; permission denials become -4402 without a cause.
            throw ex;
        }
        catch (SecurityException securityException)
        {
            throw new DeviceBindingSDKException(-4402);
        }
        catch (Exception ex)
        {
            throw new DeviceBindingSDKException(-4400, ex);
        }
    }

	@Deprecated
	public static String legacyBinding(String merchantSecret, Context appContext) throws DeviceBindingSDKException
    {
        return buildBindingFromContext(merchantSecret, appContext, new DeviceIdentifiers());
    }

    private static String buildBindingFromContext(String merchantSecret, Context appContext, DeviceIdentifiers deviceIdentifiers) throws DeviceBindingSDKException
    {
        try
        {
            // Only the context is validated here; a null secret is left out of the hash input and
            // no length rule applies.
            if (appContext == null)
                throw new DeviceBindingSDKException(-4401);

            String androidId = deviceIdentifiers.getAndroidId(appContext);
            String deviceBindingId = deviceIdentifiers.getDeviceIdentity(appContext);
            StringBuilder sourceString = new StringBuilder();
            // Identifiers are appended without null checks or upper-casing, and StringBuilder
            // appends a null String as the text "null"; the device value comes from
            // getDeviceIdentity, and no suffix is added.
            sourceString.append(androidId);
            sourceString.append(deviceBindingId);

            if (merchantSecret != null)
                sourceString.append(merchantSecret);

            CryptoResult cryptoResult = ByteStringUtils.hash((byte) 3, sourceString.toString().getBytes(StringDecoder.decode(2917)));
            if (cryptoResult.getStatus() != 0)
            {
                throw new DeviceBindingSDKException(-4400);
            }
            return ByteStringUtils.encode(cryptoResult.getData());
        }
        catch (DeviceBindingSDKException ex)
        {
            throw ex;
        }
        catch (SecurityException securityException)
        {
            throw new DeviceBindingSDKException(-4402);
        }
        catch (Exception ex)
        {
            throw new DeviceBindingSDKException(-4400, ex);
        }
    }

}
