package com.cyvevex.dp4mobile.common.models.screen.field;

import com.cyvevex.dp4mobile.common.models.content.element.ButtonDefinition;

/** Two buttons side by side in the content (accept and reject), each with its command id. */
public class PairItem implements ItemSpec {

    private final ButtonItem first;
    private final ButtonItem second;

    public PairItem(ButtonDefinition first, int firstId, ButtonDefinition second, int secondId) {
        this.first = new ButtonItem(first, firstId);
        this.second = new ButtonItem(second, secondId);
    }

    public ButtonItem getFirst() {
        return first;
    }

    public ButtonItem getSecond() {
        return second;
    }

}
