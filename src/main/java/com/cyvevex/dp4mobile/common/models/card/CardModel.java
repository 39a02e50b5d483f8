package com.cyvevex.dp4mobile.common.models.card;

import java.util.HashSet;
import java.util.Set;

/**
 * A card to synchronise: its details (the system and user parts, separated) and the serial
 * numbers it has been synchronised for.
 */
public class CardModel {
    private final String details;
    private final Set<String> used = new HashSet<>();

    public CardModel(String details) {
        this.details = details;
    }

    public String getDetails() {
        return details;
    }

    public void markUsed(String serialNumber) {
        used.add(serialNumber);
    }
}
