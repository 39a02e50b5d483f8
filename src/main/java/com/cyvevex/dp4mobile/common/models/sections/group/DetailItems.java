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

    public void setScreenId(int screenId) {
        this.screenId = screenId;
    }

    public boolean needsId() {
        return id;
    }

    public void setId(boolean id) {
        this.id = id;
    }

    public boolean needsAmount() {
        return amount;
    }

    public void setAmount(boolean amount) {
        this.amount = amount;
    }

    public boolean checksAmount() {
        return amountChecked;
    }

    public void setAmountChecked(boolean amountChecked) {
        this.amountChecked = amountChecked;
    }
}
