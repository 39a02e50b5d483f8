package com.cyvevex.dp4mobile.common.models.screen.field;

import com.cyvevex.dp4mobile.common.models.content.element.FieldDefinition;

/**
 * An input field: its label, the most characters it takes, whether it takes digits only and
 * hides what is typed (PIN), whether it is marked (a PIN field with no confirmation after it, a
 * known serial or a scanned value) and the value it starts with.
 */
public class FieldItem extends Item {

    private final FieldDefinition definition;
    private final int maxLength;
    private final boolean numeric;
    private final boolean masked;
    private final boolean marked;
    private final String value;

    public FieldItem(int id, FieldDefinition definition, int maxLength, boolean numeric,
                     boolean masked, boolean marked, String value) {
        super(id);
        this.definition = definition;
        this.maxLength = maxLength;
        this.numeric = numeric;
        this.masked = masked;
        this.marked = marked;
        this.value = value;
    }

    public FieldItem(int id, FieldDefinition definition, int maxLength, boolean numeric,
                     boolean masked, boolean marked) {
        this(id, definition, maxLength, numeric, masked, marked, null);
    }

    public FieldItem(int id, FieldDefinition definition, int maxLength, boolean numeric,
                     boolean masked) {
        this(id, definition, maxLength, numeric, masked, false);
    }

    public FieldDefinition getDefinition() {
        return definition;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public boolean isNumeric() {
        return numeric;
    }

    public boolean isMasked() {
        return masked;
    }

    public boolean isMarked() {
        return marked;
    }

    public String getValue() {
        return value;
    }

}
