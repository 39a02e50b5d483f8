package com.cyvevex.dp4mobile.common.models.screen.field;

import com.cyvevex.dp4mobile.common.models.content.element.Option;

/**
 * An Item with a target option, a header-button flag (drawn as the header's button) and a badge
 * flag. The weight is passed to Item.
 */
public class ItemDescriptor extends Item {

    private final Option target;
    private final boolean readOnly;
    private final boolean badge;

    public ItemDescriptor(Option target, int weight, boolean readOnly, boolean field) {
        super(weight);
        this.target = target;
        this.readOnly = readOnly;
        this.badge = field;
    }

    public Option getDisplay() {
        return target;
    }

    public boolean isHeaderButton() {
        return readOnly;
    }

    public boolean hasBadge() {
        return badge;
    }

    /**
     * Passes false as the last argument.
     */
    public ItemDescriptor(Option target, int weight, boolean readOnly) {
        this(target, weight, readOnly, false);
    }

    /**
     * Defaults to not a header button.
     */
    public ItemDescriptor(Option target, int weight) {
        this(target, weight, false);
    }

}
