package com.cyvevex.dp4mobile.common.models.sections.button;

import com.cyvevex.dp4mobile.common.models.content.element.Element;

/** The shared element of the flows: its fields and whether it is enabled (AppContext.getElement()). */
public class ButtonSection extends Element {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
