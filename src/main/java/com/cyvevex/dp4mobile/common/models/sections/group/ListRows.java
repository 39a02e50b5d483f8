package com.cyvevex.dp4mobile.common.models.sections.group;

/** The options of a model's challenge list. */
public class ListRows {
    private boolean customList;

    public boolean hasCustomList() {
        return customList;
    }
}
