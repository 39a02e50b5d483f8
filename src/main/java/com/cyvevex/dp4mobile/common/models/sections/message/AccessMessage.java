package com.cyvevex.dp4mobile.common.models.sections.message;

import com.cyvevex.dp4mobile.common.models.content.element.Element;

/** The favourites section: its texts and whether it is unlocked (AppContext.getFavoritesSection()). */
public class AccessMessage extends Element {
    private boolean unlocked;

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }
}
