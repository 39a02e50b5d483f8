/*
 * Details block that every ModelSection creates, registering fixed properties, styles, an alias,
 * keys and mappings on its Element base. It keeps a token index, two flags and ListItems and
 * ListRows holders. getDisplayOptions returns the ListItems and getOptions the ListRows, both live
 * objects created once.
 */
package com.cyvevex.dp4mobile.common.models.sections.group;

import com.cyvevex.dp4mobile.common.models.content.element.Element;
import strings.StringDecoder;

/**
 * Details block of a ModelSection. The token index starts at 0.
 */
public class ListSection extends Element {
    private int tokenIndex;
    private boolean highlighted;
    private ListItems items;
    private boolean usesServer;
    private ListRows rows;

    /**
     * Stores any int unchecked, including negatives; no range is kept here.
     */
    public void setTokenIndex(int tokenIndex) {
        this.tokenIndex = tokenIndex;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public ListSection() {
        super(StringDecoder.decode(443));
        this.tokenIndex = 0;
        this.items = new ListItems();
        this.usesServer = false;
        this.rows = new ListRows();
        this.highlighted = false;
        addProperty(StringDecoder.decode(444), StringDecoder.decode(444), StringDecoder.decode(445));
        addStyle(StringDecoder.decode(446), StringDecoder.decode(447));
        addStyle(StringDecoder.decode(448), StringDecoder.decode(449));
        addStyle(StringDecoder.decode(450), StringDecoder.decode(451));
        addStyle(StringDecoder.decode(452), StringDecoder.decode(453));
        addStyle(StringDecoder.decode(454), StringDecoder.decode(455));
        addStyle(StringDecoder.decode(456), StringDecoder.decode(457));
        addStyle(StringDecoder.decode(458), StringDecoder.decode(459));
        addStyle(StringDecoder.decode(460), StringDecoder.decode(461));
        addStyle(StringDecoder.decode(462), StringDecoder.decode(463));
        // Shares the decode(463) value with the style above.
        addStyle(StringDecoder.decode(464), StringDecoder.decode(463));
        addAlias(StringDecoder.decode(465), StringDecoder.decode(465));
        // These three keys reuse decode(448), decode(450) and decode(456), which are also the keys
        // of styles registered above.
        addKey(StringDecoder.decode(448));
        addKey(StringDecoder.decode(450));
        addKey(StringDecoder.decode(456));
        addMapping(StringDecoder.decode(466), StringDecoder.decode(467));
        addMapping(StringDecoder.decode(468), StringDecoder.decode(469));
        addMapping(StringDecoder.decode(470), StringDecoder.decode(471));
        addMapping(StringDecoder.decode(472), StringDecoder.decode(473));
        addMapping(StringDecoder.decode(474), StringDecoder.decode(475));
        // Shares the decode(475) target with the mapping above.
        addMapping(StringDecoder.decode(476), StringDecoder.decode(475));
    }

    public int getTokenIndex() {
        return tokenIndex;
    }

    public ListItems getDisplayOptions() {
        return items;
    }

    public ListRows getOptions() {
        return rows;
    }

    public boolean usesServer() {
        return usesServer;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * usesServer starts false and only this setter changes it.
     */
    public void setUsesServer(boolean usesServer) {
        this.usesServer = usesServer;
    }
}
