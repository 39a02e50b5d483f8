/*
 * Builds a two-row screen item. The label is kept as given, while the value arrives as a plain
 * string and is wrapped here in a new StyledText that takes the layout of the given style. Each
 * row keeps its own id, so the two can be addressed separately.
 */
package com.cyvevex.dp4mobile.common.models.screen.field;

import com.cyvevex.dp4mobile.common.models.content.element.LayoutStyle;
import com.cyvevex.dp4mobile.common.models.content.element.StyledText;

/** A label row and a value row, each under its own key, the value drawn with the given style. */
public class FieldRowItem implements ItemSpec {

    private final String labelId;
    private final StyledText label;
    private final String valueId;
    private final StyledText value;

    public FieldRowItem(String labelId, StyledText label, String valueId, LayoutStyle valueStyle,
                        String value) {
        this.labelId = labelId;
        this.label = label;
        this.valueId = valueId;
        this.value = new StyledText(value);
        // valueStyle is dereferenced here, so a null style makes the constructor throw a
        // NullPointerException.
        this.value.setLayout(valueStyle.getLayout());
    }

    public String getLabelId() {
        return labelId;
    }

    public StyledText getLabel() {
        return label;
    }

    public String getValueId() {
        return valueId;
    }

    public StyledText getValue() {
        return value;
    }

}
