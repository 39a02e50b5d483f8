package com.cyvevex.dp4mobile.common.models.profile;

import com.cyvevex.dp4mobile.common.exceptions.FadParseException;
import com.cyvevex.dp4mobile.common.utils.SessionInfo;

import java.io.Serializable;

/**
 * A stored profile: one activated token (its activation data) with the user's settings for it. It
 * is what the favourites screen lists and the user selects, renames and protects.
 */
public class Profile implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String label;
    private String activationData;
    private boolean defaultProfile;
    private boolean keyProtected;
    private boolean protectionChosen;
    private boolean restricted;
    private transient SessionInfo session;

    /** The name the user gave, or the token serial while there is none. */
    public String getName() {
        return name != null || getSession() == null ? name : getSession().getSerialNumber();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isDefault() {
        return defaultProfile;
    }

    /** Whether this is the default profile (the single profile of a one-profile setup). */
    public void setDefault(boolean defaultProfile) {
        this.defaultProfile = defaultProfile;
    }

    public boolean isKeyProtected() {
        return keyProtected;
    }

    /** Whether the PIN is kept behind biometrics for this profile: the user's answer to the choice. */
    public void setKeyProtected(boolean keyProtected) {
        this.keyProtected = keyProtected;
        protectionChosen = true;
    }

    /** Whether the user has answered the choice of PIN protection, yes or no. */
    public boolean isProtectionChosen() {
        return protectionChosen;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public boolean isRegistered() {
        return activationData != null;
    }

    public void setActivationData(String activationData) {
        this.activationData = activationData;
        this.session = null;
    }

    /** The token of this profile, or null while it has no valid activation data. */
    public SessionInfo getSession() {
        if (session == null && activationData != null) {
            try {
                session = new SessionInfo(activationData);
            } catch (FadParseException e) {
                return null;
            }
        }
        return session;
    }
}
