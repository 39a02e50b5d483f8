/*
 * A named element holding a label, an index that starts at -1, and a list of entries that callers
 * fill through getItems, which returns the stored list itself rather than a copy.
 */
package com.cyvevex.dp4mobile.common.models.schema.config;

import com.cyvevex.dp4mobile.common.models.content.element.Element;
import strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class ResultBucket extends Element {

    private String label;
    private int index;
    private List<Object> entries;

    public ResultBucket() {
        super(StringDecoder.decode(4462));
        this.index = -1;
        // entries has no setter, so getItems never returns null.
        this.entries = new ArrayList<>();
    }

    public List<Object> getItems() {
        return this.entries;
    }

    public String getLabel() {
        return this.label;
    }

    public int getIndex() {
        return this.index;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
