package com.cyvevex.dp4mobile.common.models.screen.field;

/**
 * An item with an id: the command a list entry or button sends, or the field id its value is read
 * back under.
 */
public class Item implements ItemSpec {

    private final int id;

    public Item(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

}
