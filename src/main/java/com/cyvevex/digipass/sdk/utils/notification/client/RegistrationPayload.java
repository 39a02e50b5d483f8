/*
 * Serializes a push token into registration message text: a version field, a fixed header field,
 * then a field holding the token's byte length followed by the hex-encoded token bytes. The token
 * must be set through setToken or the public field before buildMessage is called.
 */
package com.cyvevex.digipass.sdk.utils.notification.client;

import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;

import com.cyvevex.digipass.sdk.utils.notification.client.exceptions.NotificationSDKClientException;

import fylsn.d_2;

import java.io.UnsupportedEncodingException;

public class RegistrationPayload {

    public String token;

    public RegistrationPayload() {
        this.token = null;
    }

    public String buildMessage() throws NotificationSDKClientException {
        if (ByteStringUtils.isNullOrEmpty(token)) {
            // A null or empty token fails before anything is built.
            throw new NotificationSDKClientException(-5453);
        }
        byte[] data;
        int length;
        StringBuilder sb = new StringBuilder();
        String version = String.format(d_2.a(1831), (byte) 0x01);
        sb.append(version);
        String kozRR = String.format(d_2.a(1832),
                (byte) 0x00, (short) 0x01, (byte) 0x01);
        sb.append(kozRR);
        // If the named charset cannot encode the token, the failure surfaces as -5450 with the
        // cause attached.
        try {
            data = token.getBytes(d_2.a(1833));
        } catch (UnsupportedEncodingException ex) {
            throw new NotificationSDKClientException(-5450, ex);
        }
        length = data.length;
        String encodedToken = ByteStringUtils.toHex(data);
        // the token block carries the byte length of the token, followed by the token itself
        String kozB0 = String.format(d_2.a(1834), (byte) 0x02, length);
        sb.append(kozB0);
        sb.append(encodedToken);
        return sb.toString();
    }

    public void setToken(String token) {
        this.token = token;
    }

}
