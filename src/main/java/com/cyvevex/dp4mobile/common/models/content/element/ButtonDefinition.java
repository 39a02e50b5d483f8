package com.cyvevex.dp4mobile.common.models.content.element;

/** A configured button: its caption and layout. */
public class ButtonDefinition extends StyledText {
    public ButtonDefinition(String text) {
        super(text);
    }
}
