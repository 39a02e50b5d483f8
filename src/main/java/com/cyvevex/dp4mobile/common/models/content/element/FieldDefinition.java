package com.cyvevex.dp4mobile.common.models.content.element;

/** A configured input field: its label and layout. */
public class FieldDefinition extends StyledText {
    public FieldDefinition(String text) {
        super(text);
    }
}
