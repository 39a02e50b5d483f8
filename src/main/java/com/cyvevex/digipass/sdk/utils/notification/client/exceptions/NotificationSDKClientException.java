/*
 * Checked exception carrying an int error code and an optional cause; the one-argument constructor
 * leaves the cause null.
 */
package com.cyvevex.digipass.sdk.utils.notification.client.exceptions;

public class NotificationSDKClientException extends Exception {

    private int errorCode;

    public NotificationSDKClientException(int errorCode) {

        this(errorCode, null);
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public NotificationSDKClientException(int errorCode, Throwable cause) {
        super(cause == null ? null : cause);
        this.errorCode = errorCode;
    }

}
