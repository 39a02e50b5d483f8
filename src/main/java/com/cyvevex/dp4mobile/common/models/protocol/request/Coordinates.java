package com.cyvevex.dp4mobile.common.models.protocol.request;

import com.cyvevex.dp4mobile.common.managers.AppContext;

/**
 * A server request: primary is the address with its query, secondary the body. The configured
 * ones are templates: callers take a copy (create, toCoordinates, createRequest) and fill its
 * markers in place. SERVER in the address stands for the server host setting
 * (AppContext.getServerConfiguration().getHost()), read each time the address is read.
 */
public class Coordinates {
    public static final String SERVER = "{server}";

    private String primary;
    private String secondary;

    public String getPrimary() {
        return primary == null ? null
                : primary.replace(SERVER, AppContext.getServerConfiguration().getHost());
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }

    public String getSecondary() {
        return secondary;
    }

    public void setSecondary(String secondary) {
        this.secondary = secondary;
    }

    /** The whole request text: the address followed by the body, if any. */
    public String getText() {
        return secondary == null ? getPrimary() : getPrimary() + secondary;
    }

    public Coordinates create() {
        Coordinates copy = new Coordinates();
        copy.primary = primary;
        copy.secondary = secondary;
        return copy;
    }

    public Coordinates toCoordinates() {
        return create();
    }

    public Coordinates createRequest() {
        return create();
    }
}
