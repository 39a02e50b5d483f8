package com.cyvevex.dp4mobile.common.models.sections.group;

/** The primary options of a SubGroup's detail: the screen it opens with and the input checks. */
public class DetailItems {
    private int screenId;
    private boolean id;
    private boolean amount;
    private boolean amountChecked;

    public int getScreenId() {
        return screenId;
    }

    public boolean needsId() {
        return id;
    }

    public boolean needsAmount() {
        return amount;
    }

    public boolean checksAmount() {
        return amountChecked;
    }
}
