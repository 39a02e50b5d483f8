package com.cyvevex.dp4mobile.common.models.transaction;

/** One data field of a pending transaction: its 1-based field index and its value. */
public class TransactionEntry {
    private final int index;
    private final String value;

    public TransactionEntry(int index, String value) {
        this.index = index;
        this.value = value;
    }

    public int getIndex() {
        return index;
    }

    public String getValue() {
        return value;
    }
}
