package com.cyvevex.dp4mobile.common.models.recipient;

/** One line of a transaction as shown to the user, with its own text style, colour and size. */
public class RecipientLine {
    private final String text;
    private boolean hidden;
    private int textStyle;
    private int textColor;
    private int textSize;

    public RecipientLine(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public boolean isHidden() {
        return hidden;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }
}
