/*
 * A titled value with an ordered list of labelled lines, each carrying an integer weight; through
 * this class entries are only ever added, never removed or reordered.
 */
package com.cyvevex.dp4mobile.common.models.screen.field;

import java.util.ArrayList;
import java.util.List;

public class Section {

    private final String title;
    private final String value;
    private final List<Entry> entries;

    public Section(String title, String value) {
        this.title = title;
        this.value = value;
        this.entries = new ArrayList<>();
    }

    public void addEntry(String text, int weight) {
        entries.add(new Entry(text, weight));
    }

    /**
     * Hands out the internal list, so caller changes and later addEntry calls show through.
     */
    public List<Entry> getEntries() {
        return entries;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    /**
     * Declared as an inner class, so each Entry keeps a reference to its Section.
     */
    public class Entry {

        private final int weight;
        private final String label;

        public Entry(String label, int weight) {
            this.label = label;
            this.weight = weight;
        }

        public int getWeight() {
            return weight;
        }

        public String getLabel() {
            return label;
        }

    }

}
