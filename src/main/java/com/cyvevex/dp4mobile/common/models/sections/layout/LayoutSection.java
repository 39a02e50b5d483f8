package com.cyvevex.dp4mobile.common.models.sections.layout;

import com.cyvevex.dp4mobile.common.models.content.element.Element;

/**
 * The texts of the choice dialogs: the primary and secondary confirmation and the default one
 * (AppContext.getLayout()).
 */
public class LayoutSection {
    private final Element primaryLayout = new Element();
    private final Element secondaryLayout = new Element();
    private final Element defaultElement = new Element();

    public Element getPrimaryLayout() {
        return primaryLayout;
    }

    public Element getSecondaryLayout() {
        return secondaryLayout;
    }

    public Element getDefaultElement() {
        return defaultElement;
    }
}
