package com.cyvevex.dp4mobile.common.models.content.holder;

import com.cyvevex.dp4mobile.common.models.content.element.Element;
import com.cyvevex.dp4mobile.common.models.content.element.StyledText;

import java.util.ArrayList;
import java.util.List;

/** A document listed in the menus: its entry, its buttons and the lines of text it shows. */
public class DocumentSection extends Element {
    private final List<StyledText> lines = new ArrayList<>();

    public List<StyledText> getLines() {
        return lines;
    }
}
