package com.cyvevex.dp4mobile.common.models.content.element;

/**
 * The style configured for one key. getBaseStyle gives a copy that a caller may change for one
 * item without changing the configured style.
 */
public class LayoutStyle {
    private final Layout layout;

    public LayoutStyle(Layout layout) {
        this.layout = layout;
    }

    public Layout getLayout() {
        return layout;
    }

    public LayoutStyle getBaseStyle() {
        Layout copy = new Layout();
        copy.setTextStyle(layout.getTextStyle());
        copy.setTextColor(layout.getTextColor());
        copy.setTextSize(layout.getTextSize());
        return new LayoutStyle(copy);
    }
}
