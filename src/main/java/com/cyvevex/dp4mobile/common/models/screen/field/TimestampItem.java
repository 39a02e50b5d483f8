package com.cyvevex.dp4mobile.common.models.screen.field;

import com.cyvevex.dp4mobile.common.models.content.element.StyledText;

/**
 * A date and time picker with its caption, preset to the given time. The chosen time is read
 * back as field 16 (milliseconds).
 */
public class TimestampItem extends Item {

    private final StyledText label;
    private final long time;

    public TimestampItem(StyledText label, long time) {
        super(16);
        this.label = label;
        this.time = time;
    }

    public StyledText getLabel() {
        return label;
    }

    public long getTime() {
        return time;
    }

}
