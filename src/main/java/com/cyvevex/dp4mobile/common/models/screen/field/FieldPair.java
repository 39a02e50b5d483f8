package com.cyvevex.dp4mobile.common.models.screen.field;

import com.cyvevex.dp4mobile.common.models.content.element.StyledText;

/** A label and its value, one row of a message. */
public class FieldPair implements ItemSpec {

    private final StyledText label;
    private final StyledText value;

    public FieldPair(StyledText label, StyledText value) {
        this.label = label;
        this.value = value;
    }

    public StyledText getLabel() {
        return label;
    }

    public StyledText getValue() {
        return value;
    }

}
