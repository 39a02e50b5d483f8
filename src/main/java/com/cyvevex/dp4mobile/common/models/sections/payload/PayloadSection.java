/*
 * Keeps one Element for the registration template, created with the section and returned as the
 * same object.
 */
package com.cyvevex.dp4mobile.common.models.sections.payload;

import com.cyvevex.dp4mobile.common.models.content.element.Element;

/** The message templates (AppContext.getTemplates()). */
public class PayloadSection {
    private final Element registrationTemplate = new Element();

    public Element getRegistrationTemplate() {
        return registrationTemplate;
    }
}
