package com.cyvevex.dp4mobile.common.models.screen.field;

import com.cyvevex.dp4mobile.common.models.content.element.ButtonDefinition;

/**
 * A button and the command id it sends. A hidden button is not drawn; the back key sends its
 * command (0) instead.
 */
public class ButtonItem extends Item {

    private final ButtonDefinition caption;
    private final boolean hidden;

    public ButtonItem(ButtonDefinition caption, int id, boolean hidden) {
        super(id);
        this.caption = caption;
        this.hidden = hidden;
    }

    public ButtonItem(ButtonDefinition caption, int id) {
        this(caption, id, false);
    }

    public ButtonDefinition getCaption() {
        return caption;
    }

    public boolean isHidden() {
        return hidden;
    }

}
