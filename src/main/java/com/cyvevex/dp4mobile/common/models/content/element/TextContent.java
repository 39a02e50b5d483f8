package com.cyvevex.dp4mobile.common.models.content.element;

/**
 * One configured text. Callers read it as a text or as a value; both give the same string.
 */
public class TextContent {
    private String text;

    public TextContent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
