package com.cyvevex.dp4mobile.common.models.transaction;

import com.cyvevex.dp4mobile.common.models.recipient.RecipientLine;

import java.util.ArrayList;
import java.util.List;

/**
 * A pending transaction fetched from the server: its id, the name it is listed under, the signed
 * record it carries, its data fields and the lines shown to the user.
 */
public class Transaction {
    private final String id;
    private final String name;
    private final String record;
    private final List<TransactionEntry> items = new ArrayList<>();
    private final List<RecipientLine> lines = new ArrayList<>();

    public Transaction(String id, String name, String record) {
        this.id = id;
        this.name = name;
        this.record = record;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRecord() {
        return record;
    }

    public List<TransactionEntry> getItems() {
        return items;
    }

    public List<RecipientLine> getLines() {
        return lines;
    }
}
