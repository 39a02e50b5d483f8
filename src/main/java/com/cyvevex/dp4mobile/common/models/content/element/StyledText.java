package com.cyvevex.dp4mobile.common.models.content.element;

/**
 * A text with the layout it is drawn with. The layout is null for a plain text.
 */
public class StyledText extends TextContent {
    private Layout layout;

    public StyledText(String text) {
        super(text);
    }

    public Layout getLayout() {
        return layout;
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
    }

    /** A new text with the same string and layout, for callers that change it. */
    public StyledText copy() {
        StyledText copy = new StyledText(getText());
        copy.setLayout(layout);
        return copy;
    }
}
