package com.cyvevex.dp4mobile.common.models.screen.field;

import com.cyvevex.dp4mobile.common.models.definition.core.Option;

/**
 * An Item with a target option and a read-only flag. The weight is passed to Item.
 */
public class ItemDescriptor extends Item {

    private final Option target;
    private final boolean readOnly;

    public ItemDescriptor(Option target, int weight, boolean readOnly, boolean field) {
        super(weight);
        this.target = target;
        this.readOnly = readOnly;
    }

    public Option getTarget() {
        return target;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Passes false as the last argument.
     */
    public ItemDescriptor(Option target, int weight, boolean readOnly) {
        this(target, weight, readOnly, false);
    }

    /**
     * Defaults to not read-only.
     */
    public ItemDescriptor(Option target, int weight) {
        this(target, weight, false);
    }

}
