package com.cyvevex.dp4mobile.common.models.content.element;

/**
 * How a text or view is drawn: text style, colour and size. Zero leaves the renderer's default.
 */
public class Layout {
    private int textStyle;
    private int textColor;
    private int textSize;

    public int getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
