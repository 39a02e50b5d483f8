package com.cyvevex.dp4mobile.common.models.sections.menu;

import com.cyvevex.dp4mobile.common.models.content.element.Element;

/** The shared resources: the error texts by error code (AppContext.getResources()). */
public class MoreMenu {
    private final Element errorTexts = new Element();

    public Element getErrorTexts() {
        return errorTexts;
    }
}
