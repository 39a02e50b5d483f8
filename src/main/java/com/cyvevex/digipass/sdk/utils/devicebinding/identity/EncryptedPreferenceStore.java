/*
 * Persists encrypted strings in the app's private SharedPreferences under two fixed keys, one for
 * an identifier and one for a secret. Each value is encrypted with a key derived from the scope
 * string given to the constructor, so a value decrypts correctly only under the same scope.
 * Getters return null when nothing is stored.
 */
package com.cyvevex.digipass.sdk.utils.devicebinding.identity;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvevex.digipass.sdk.utils.devicebinding.DeviceBindingSDKException;
import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;
import com.cyvevex.digipass.sdk.utils.utilities.CryptoResult;

import strings.StringDecoder;

public class EncryptedPreferenceStore
{
    // Used both as the key derivation salt and as the encryption IV
    private final byte[] saltAndIv = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private final Context context;
    private final String scope;

    public EncryptedPreferenceStore(Context context, String scope)
    {
        this.context = context;
        this.scope = scope;
    }

    /**
     * Skips null values; the ciphertext is encoded to text and written with apply, which commits
     * to disk asynchronously.
     */
    private void storeValue(String valuePreferenceKey, String value) throws DeviceBindingSDKException
    {
        try
        {
            SharedPreferences preferences = context.getSharedPreferences(StringDecoder.decode(5042), 0);

            // An already stored value is never overwritten
            if (value != null && preferences.getString(valuePreferenceKey, null) == null)
            {
                // Algorithm codes 3 and 4 must match those in readValue; value.getBytes uses the
                // platform default charset, as does new String in readValue.
                CryptoResult cryptoResult = ByteStringUtils.encrypt((byte) 3, (byte) 4, deriveKey(scope), saltAndIv, value.getBytes());
                if (cryptoResult.getStatus() != 0)
                    throw new DeviceBindingSDKException(cryptoResult.getStatus());

                preferences.edit().putString(valuePreferenceKey, ByteStringUtils.encode(cryptoResult.getData())).apply();
            }
        }
        catch(Exception ex) {
            // Every failure, including the nonzero crypto status thrown just above, is rewrapped
            // as -4408 with the original exception as cause.
            throw new DeviceBindingSDKException(-4408, ex);
        }
    }

    private String readValue(String valuePreferenceKey) throws DeviceBindingSDKException
    {
        try
        {
            SharedPreferences preferences = context.getSharedPreferences(StringDecoder.decode(5042), 0);
            String currentValue = preferences.getString(valuePreferenceKey, null);

            if (currentValue == null)
            {
                return null;
            }

            CryptoResult cryptoResult = ByteStringUtils.decrypt((byte) 3, (byte) 4, deriveKey(scope), saltAndIv, ByteStringUtils.decode(currentValue));
            if (cryptoResult.getStatus() != 0)
                throw new DeviceBindingSDKException(cryptoResult.getStatus());

            return new String(cryptoResult.getData());
        }
        catch(Exception ex) {
            // Any failure, including a nonzero decrypt status, becomes -4407 with the original
            // exception as cause.
            throw new DeviceBindingSDKException(-4407, ex);
        }
    }

    /**
     * Derives a 32-byte key with algorithm code 3 over 1000 iterations, using saltAndIv as salt; a
     * null scope is replaced by a decoded default string, and the key is derived again on every
     * read and write.
     */
    private byte[] deriveKey(final String pwd) throws DeviceBindingSDKException
    {
        String val = pwd != null? pwd: StringDecoder.decode(5044);
        byte[] data = val.getBytes();
        CryptoResult cryptoResult = ByteStringUtils.deriveKey((byte) 3, data, saltAndIv, 1000, 32);
        if (cryptoResult.getStatus() != 0)
            throw new DeviceBindingSDKException(cryptoResult.getStatus());

        return cryptoResult.getData();
    }

    public String getStoredId() throws DeviceBindingSDKException
    {
        return readValue(StringDecoder.decode(5046));
    }

    public void storeId(String id) throws DeviceBindingSDKException
    {
        storeValue(StringDecoder.decode(5046), id);
    }

    public String getStoredSecret() throws DeviceBindingSDKException
    {
        return readValue(StringDecoder.decode(5048));
    }

    public void storeSecret(String secret) throws DeviceBindingSDKException
    {
        storeValue(StringDecoder.decode(5048), secret);
    }

}
