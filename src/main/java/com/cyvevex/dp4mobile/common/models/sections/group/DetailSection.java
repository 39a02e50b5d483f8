/*
 * Detail block that each SubGroup creates, registering fixed properties, styles, aliases and
 * mappings on its Element base. It also holds three flags and DetailItems and DetailRows option
 * holders. Flags change only through their setters, and the option holders are created once and
 * returned live by getPrimaryOptions and getSecondaryOptions.
 */
package com.cyvevex.dp4mobile.common.models.sections.group;

import com.cyvevex.dp4mobile.common.models.content.element.Element;
import strings.StringDecoder;

/**
 * Detail block of a SubGroup. Its three flags start false. Items and rows are
 * created here, so their getters never return null.
 */
public class DetailSection extends Element {
    private boolean checksDescription;
    private DetailItems items;
    private boolean needsDescription;
    private DetailRows rows;
    private boolean visible;

    public void setNeedsDescription(boolean needsDescription) {
        this.needsDescription = needsDescription;
    }

    public void setChecksDescription(boolean checksDescription) {
        this.checksDescription = checksDescription;
    }

    public DetailSection() {
        // Unlike ConfigSection, two different decoded values go to the Element constructor here.
        super(StringDecoder.decode(653), StringDecoder.decode(654));
        this.items = new DetailItems();
        this.needsDescription = false;
        this.checksDescription = false;
        this.rows = new DetailRows();
        this.visible = false;
        // Registration order is fixed, so every DetailSection carries the same three properties,
        // seven styles, seven aliases and thirteen mappings.
        addProperty(StringDecoder.decode(655), StringDecoder.decode(655), StringDecoder.decode(656));
        addProperty(StringDecoder.decode(657), StringDecoder.decode(658), StringDecoder.decode(659));
        addProperty(StringDecoder.decode(660), StringDecoder.decode(661), StringDecoder.decode(662));
        addStyle(StringDecoder.decode(663), StringDecoder.decode(664));
        addStyle(StringDecoder.decode(665), StringDecoder.decode(666));
        addStyle(StringDecoder.decode(667), StringDecoder.decode(668));
        // Shares the decode(668) value with the style above.
        addStyle(StringDecoder.decode(669), StringDecoder.decode(668));
        addStyle(StringDecoder.decode(670), StringDecoder.decode(671));
        addStyle(StringDecoder.decode(672), StringDecoder.decode(673));
        addStyle(StringDecoder.decode(674), StringDecoder.decode(675));
        addAlias(StringDecoder.decode(676), StringDecoder.decode(677));
        // Apart from the first alias, each alias passes one decoded value as both arguments.
        addAlias(StringDecoder.decode(678), StringDecoder.decode(678));
        addAlias(StringDecoder.decode(679), StringDecoder.decode(679));
        addAlias(StringDecoder.decode(680), StringDecoder.decode(680));
        addAlias(StringDecoder.decode(681), StringDecoder.decode(681));
        addAlias(StringDecoder.decode(682), StringDecoder.decode(682));
        addAlias(StringDecoder.decode(683), StringDecoder.decode(683));
        addMapping(StringDecoder.decode(684), StringDecoder.decode(685));
        addMapping(StringDecoder.decode(686), StringDecoder.decode(687));
        addMapping(StringDecoder.decode(688), StringDecoder.decode(689));
        addMapping(StringDecoder.decode(690), StringDecoder.decode(691));
        addMapping(StringDecoder.decode(692), StringDecoder.decode(693));
        addMapping(StringDecoder.decode(694), StringDecoder.decode(695));
        addMapping(StringDecoder.decode(696), StringDecoder.decode(697));
        addMapping(StringDecoder.decode(698), StringDecoder.decode(699));
        addMapping(StringDecoder.decode(700), StringDecoder.decode(701));
        // Shares the decode(701) target with the mapping above.
        addMapping(StringDecoder.decode(702), StringDecoder.decode(701));
        addMapping(StringDecoder.decode(703), StringDecoder.decode(704));
        addMapping(StringDecoder.decode(705), StringDecoder.decode(706));
        addMapping(StringDecoder.decode(707), StringDecoder.decode(708));
    }

    /**
     * Returns the same live DetailItems created in the constructor.
     */
    public DetailItems getPrimaryOptions() {
        return items;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Returns needsDescription. Like checksDescription, this accessor has no is prefix, unlike
     * isVisible.
     */
    public boolean needsDescription() {
        return needsDescription;
    }

    public DetailRows getSecondaryOptions() {
        return rows;
    }

    public boolean checksDescription() {
        return checksDescription;
    }

    /**
     * visible starts false and changes only here; it is one of the three flags, with
     * needsDescription and checksDescription.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
