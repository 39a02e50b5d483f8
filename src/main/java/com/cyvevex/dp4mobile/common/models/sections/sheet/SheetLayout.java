package com.cyvevex.dp4mobile.common.models.sections.sheet;

import com.cyvevex.dp4mobile.common.models.content.element.Element;

/** The texts of the session dialogs: the default and the summary one (AppContext.getSession()). */
public class SheetLayout {
    private final Element defaultElement = new Element();
    private final Element summaryElement = new Element();

    public Element getDefaultElement() {
        return defaultElement;
    }

    public Element getSummaryElement() {
        return summaryElement;
    }
}
