package com.cyvevex.dp4mobile.common.models.schema.config;

/**
 * One field slot of an operation. Its status is the slot type: 0 an input, 1 a prefilled value.
 * The source tells where a value comes from (0 to 3).
 */
public class Entry {
    private int status;
    private int source;

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return status;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }
}
