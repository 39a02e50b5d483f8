/*
 * Pairs a message heading, itself a TextItem, with its label/value rows; the list reference is
 * stored and returned as passed, so callers share it.
 */
package com.cyvevex.dp4mobile.common.models.screen.field;

import java.util.List;

/** A message: its heading text and its label/value rows. */
public class GroupItem implements ItemSpec {

    private final TextItem header;
    private final List<FieldPair> pairs;

    public GroupItem(TextItem header, List<FieldPair> pairs) {
        this.header = header;
        this.pairs = pairs;
    }

    public TextItem getHeader() {
        return header;
    }

    public List<FieldPair> getPairs() {
        return pairs;
    }

}
