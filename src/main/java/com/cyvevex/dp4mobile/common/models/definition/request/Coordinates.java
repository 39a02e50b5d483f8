package com.cyvevex.dp4mobile.common.models.definition.request;

/**
 * A request: the primary part (the address) and the secondary part (the data sent).
 */
public class Coordinates {
    private String primary;
    private String secondary;

    public String getPrimary() {
        return primary;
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
}
