package com.cyvevex.dp4mobile.common.models.screen.field;

import com.cyvevex.dp4mobile.common.models.content.element.Option;

/**
 * An Item with a target option, a header-button flag (drawn as the header's button) and a badge
 * flag. The id is passed to Item.
 */
public class ItemDescriptor extends Item {

    private final Option target;
    private final boolean headerButton;
    private final boolean badge;

    public ItemDescriptor(Option target, int id, boolean headerButton, boolean badge) {
        super(id);
        this.target = target;
        this.headerButton = headerButton;
        this.badge = badge;
    }

    public Option getDisplay() {
        return target;
    }

    public boolean isHeaderButton() {
        return headerButton;
    }

    public boolean hasBadge() {
        return badge;
    }

    /**
     * Passes false as the last argument.
     */
    public ItemDescriptor(Option target, int id, boolean headerButton) {
        this(target, id, headerButton, false);
    }

    /**
     * Defaults to not a header button.
     */
    public ItemDescriptor(Option target, int id) {
        this(target, id, false);
    }

}
