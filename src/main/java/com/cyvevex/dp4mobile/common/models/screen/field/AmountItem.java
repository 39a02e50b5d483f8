/*
 * Carries the settings of a countdown bar as one screen item; the constructor stores all four
 * values once in final fields, and the getters read them back.
 */
package com.cyvevex.dp4mobile.common.models.screen.field;

import com.cyvevex.dp4mobile.common.models.config.elements.AccountInfo;
import com.cyvevex.dp4mobile.common.models.content.element.StyledText;

/** The countdown bar: its caption, how many seconds it runs and its colour. */
public class AmountItem implements ItemSpec {

    private final String key;
    private final StyledText caption;
    /**
     * Whole seconds the bar runs; the constructor accepts any int and checks no range.
     */
    private final int durationSeconds;
    private final AccountInfo color;

    public AmountItem(String key, StyledText caption, int durationSeconds, AccountInfo color) {
        this.key = key;
        this.caption = caption;
        this.durationSeconds = durationSeconds;
        this.color = color;
    }

    public StyledText getCaption() {
        return caption;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public AccountInfo getColor() {
        return color;
    }

}
