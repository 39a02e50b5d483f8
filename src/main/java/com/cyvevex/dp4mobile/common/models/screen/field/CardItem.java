/*
 * Wraps one CardInfo as a screen item, so a results list can hold cards beside the other item
 * kinds.
 */
package com.cyvevex.dp4mobile.common.models.screen.field;

import com.cyvevex.dp4mobile.common.models.content.holder.CardInfo;

/** A card of the results list. */
public class CardItem implements ItemSpec {

    private final CardInfo content;

    public CardItem(CardInfo content) {
        this.content = content;
    }

    public CardInfo getContent() {
        return content;
    }

}
