package com.cyvevex.dp4mobile.common.models.config.elements;

import com.cyvevex.dp4mobile.common.models.content.element.StyledText;

/** A heading text in the lists. */
public class Section extends StyledText {
    public Section(String text) {
        super(text);
    }
}
