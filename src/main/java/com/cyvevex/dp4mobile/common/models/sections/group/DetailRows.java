package com.cyvevex.dp4mobile.common.models.sections.group;

/** The secondary options of a SubGroup's detail: the screen it opens with. */
public class DetailRows {
    private int screenId;

    public int getScreenId() {
        return screenId;
    }
}
