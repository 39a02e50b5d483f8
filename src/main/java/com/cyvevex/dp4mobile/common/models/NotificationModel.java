/*
 * Serializable value for a notification, built either from a serial, name and tds action id or
 * from a serial, name, challenge key and secure channel action id. Whichever constructor is used
 * fills the fields it does not take with fixed decoded values. matches compares four fields and
 * ignores the name.
 */
package com.cyvevex.dp4mobile.common.models;

import strings.StringDecoder;

import java.io.Serializable;

public class NotificationModel implements Serializable {

    private String serial;
    private String name;
    private String tdsActionId;
    private String challengeKey;
    private String secureChannelActionId;

    public NotificationModel(String serial, String name, String tdsActionId) {
        this.serial = serial;
        this.name = name;
        this.tdsActionId = tdsActionId;
        this.challengeKey = StringDecoder.decode(2131);
        this.secureChannelActionId = challengeKey;
    }

    public NotificationModel(String serial, String name, String challengeKey, String secureChannelActionId) {
        this.serial = serial;
        this.name = name;
        this.tdsActionId = StringDecoder.decode(2132);
        this.challengeKey = challengeKey;
        this.secureChannelActionId = secureChannelActionId;
    }

    public boolean matches(NotificationModel notificationModel) {
        // Calls equals on the argument's values, so a null argument or a null field in it throws
        // NullPointerException. A null field on this instance only yields false.
        return notificationModel.getSerial().equals(serial)
                && notificationModel.getTdsActionId().equals(tdsActionId)
                && notificationModel.getChallengeKey().equals(challengeKey)
                && notificationModel.getSecureChannelActionId().equals(secureChannelActionId);
    }

    public String getChallengeKey() {
        return challengeKey;
    }

    public String getTitle() {
        return name;
    }

    public String getSecureChannelActionId() {
        return secureChannelActionId;
    }

    public String getSerial() {
        return serial;
    }

    public String getTdsActionId() {
        return tdsActionId;
    }
}
