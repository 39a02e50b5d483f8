package com.cyvevex.dp4mobile.common.models.screen;

import com.cyvevex.dp4mobile.common.models.content.element.LayoutStyle;
import com.cyvevex.dp4mobile.common.models.content.element.StyledText;

import sdk.core.display.value.DisplayValue;

/**
 * Turns a value of a displayed message into a text drawn with a configured style.
 */
public final class DetailFormatter {

    /** A new text (the caller may change it) with the value's text and the style's layout. */
    public static StyledText format(DisplayValue value, LayoutStyle style) {
        StyledText text = new StyledText(value.getText());
        text.setLayout(style.getLayout());
        return text;
    }
}
