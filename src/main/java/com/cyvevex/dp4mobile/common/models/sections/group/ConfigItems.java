/*
 * Holds the content options of a Section. Only screenId has a setter; the six boolean flags have
 * getters alone, so here they keep their default of false after construction.
 */
package com.cyvevex.dp4mobile.common.models.sections.group;

/** The primary options of a Section's content: the screen it opens with, its fields and the input checks. */
public class ConfigItems {
    /**
     * Stays 0 until setScreenId is called.
     */
    private int screenId;
    private boolean prefilled;
    private boolean extraField;
    private boolean longSerial;
    private boolean idRequired;
    private boolean amountRequired;
    private boolean amountChecked;

    public int getScreenId() {
        return screenId;
    }

    public void setScreenId(int screenId) {
        this.screenId = screenId;
    }

    public boolean isPrefilled() {
        return prefilled;
    }

    public boolean hasExtraField() {
        return extraField;
    }

    public boolean isLongSerial() {
        return longSerial;
    }

    public boolean isIdRequired() {
        return idRequired;
    }

    public boolean isAmountRequired() {
        return amountRequired;
    }

    public boolean isAmountChecked() {
        return amountChecked;
    }
}
