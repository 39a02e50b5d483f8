package com.cyvevex.dp4mobile.common.models.sections.group;

import com.cyvevex.dp4mobile.common.models.content.element.Element;

/**
 * Base of Section and SubGroup. Each instance starts disabled with its own empty header section and
 * details. The label stays null until setLabel is called.
 */
public class ModelSection extends Element {
    /**
     * Public as well as reachable through isEnabled and setEnabled, so it can also be changed
     * directly.
     */
    public boolean enabled;
    private HeaderSection headerSection;
    private String label;
    private ListSection details;

    public HeaderSection getHeaderSection() {
        return headerSection;
    }

    public String getLabel() {
        return label;
    }

    public ListSection getDetails() {
        return details;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ModelSection(String id) {
        super(id);
        this.headerSection = new HeaderSection();
        this.details = new ListSection();
        this.enabled = false;
    }

}
