/*
 * Content block that each Section creates, describing a configuration area through properties,
 * styles and mappings registered on its Element base in the constructor, plus three boolean flags
 * and two option holders. Callers read the option holders through getPrimaryOptions and
 * getSecondaryOptions and change the flags through setters. No method here changes the registered
 * entries after construction.
 */
package com.cyvevex.dp4mobile.common.models.sections.group;

import com.cyvevex.dp4mobile.common.models.content.element.Element;
import strings.StringDecoder;

/**
 * Content block of a Section. Its three flags start false. Items and rows are
 * created here, so their getters never return null.
 */
public class ConfigSection extends Element {
    private boolean descriptionChecked;
    private boolean descriptionRequired;
    private boolean nameRequired;
    private ConfigItems items;
    private ConfigRows rows;

    /**
     * Plain setter with no checks; the flag is independent of descriptionChecked, so both may be
     * true or false in any combination.
     */
    public void setDescriptionRequired(boolean descriptionRequired) {
        this.descriptionRequired = descriptionRequired;
    }

    public void setDescriptionChecked(boolean descriptionChecked) {
        this.descriptionChecked = descriptionChecked;
    }

    public ConfigSection() {
        // The same decoded value is passed for both Element constructor arguments.
        super(StringDecoder.decode(39), StringDecoder.decode(39));
        this.items = new ConfigItems();
        this.descriptionRequired = false;
        this.descriptionChecked = false;
        this.rows = new ConfigRows();
        this.nameRequired = false;
        // Every instance registers the same six properties, three styles and its mappings in this
        // fixed order, so editing these lines changes every ConfigSection at once. Only this first
        // property repeats one decoded value in its first two arguments.
        addProperty(StringDecoder.decode(40), StringDecoder.decode(40), StringDecoder.decode(41));
        addProperty(StringDecoder.decode(42), StringDecoder.decode(43), StringDecoder.decode(44));
        addProperty(StringDecoder.decode(45), StringDecoder.decode(46), StringDecoder.decode(47));
        addProperty(StringDecoder.decode(48), StringDecoder.decode(49), StringDecoder.decode(50));
        addProperty(StringDecoder.decode(51), StringDecoder.decode(52), StringDecoder.decode(53));
        addProperty(StringDecoder.decode(54), StringDecoder.decode(55), StringDecoder.decode(56));
        addStyle(StringDecoder.decode(57), StringDecoder.decode(58));
        addStyle(StringDecoder.decode(59), StringDecoder.decode(60));
        addStyle(StringDecoder.decode(61), StringDecoder.decode(62));
        addMapping(StringDecoder.decode(63), StringDecoder.decode(64));
        addMapping(StringDecoder.decode(65), StringDecoder.decode(66));
        addMapping(StringDecoder.decode(67), StringDecoder.decode(68));
        addMapping(StringDecoder.decode(69), StringDecoder.decode(70));
        addMapping(StringDecoder.decode(71), StringDecoder.decode(72));
        addMapping(StringDecoder.decode(73), StringDecoder.decode(74));
        addMapping(StringDecoder.decode(75), StringDecoder.decode(76));
        addMapping(StringDecoder.decode(77), StringDecoder.decode(78));
        addMapping(StringDecoder.decode(79), StringDecoder.decode(80));
        addMapping(StringDecoder.decode(81), StringDecoder.decode(82));
        addMapping(StringDecoder.decode(83), StringDecoder.decode(84));
        addMapping(StringDecoder.decode(85), StringDecoder.decode(86));
        addMapping(StringDecoder.decode(87), StringDecoder.decode(88));
        addMapping(StringDecoder.decode(89), StringDecoder.decode(90));
        // This key and the one above share the decode(90) target, so two source keys lead to one
        // value.
        addMapping(StringDecoder.decode(91), StringDecoder.decode(90));
        addMapping(StringDecoder.decode(92), StringDecoder.decode(93));
        addMapping(StringDecoder.decode(94), StringDecoder.decode(95));
        addMapping(StringDecoder.decode(96), StringDecoder.decode(97));
        addMapping(StringDecoder.decode(98), StringDecoder.decode(99));
        addMapping(StringDecoder.decode(100), StringDecoder.decode(101));
        addMapping(StringDecoder.decode(102), StringDecoder.decode(103));
        addMapping(StringDecoder.decode(104), StringDecoder.decode(105));
        addMapping(StringDecoder.decode(106), StringDecoder.decode(107));
        addMapping(StringDecoder.decode(108), StringDecoder.decode(109));
        addMapping(StringDecoder.decode(79), StringDecoder.decode(80));
        addMapping(StringDecoder.decode(81), StringDecoder.decode(82));
        addMapping(StringDecoder.decode(83), StringDecoder.decode(84));
        addMapping(StringDecoder.decode(110), StringDecoder.decode(111));
        addMapping(StringDecoder.decode(112), StringDecoder.decode(113));
    }

    /**
     * Returns the ConfigItems held in items, the same live object on every call, so changes made
     * through it stay with this section.
     */
    public ConfigItems getPrimaryOptions() {
        return items;
    }

    /**
     * Returns the live ConfigRows held in rows, in the same way as getPrimaryOptions.
     */
    public ConfigRows getSecondaryOptions() {
        return rows;
    }

    public boolean isNameRequired() {
        return nameRequired;
    }

    public boolean isDescriptionRequired() {
        return descriptionRequired;
    }

    public boolean isDescriptionChecked() {
        return descriptionChecked;
    }

    /**
     * Only this setter changes nameRequired; nothing else in the class reads or depends on it.
     */
    public void setNameRequired(boolean nameRequired) {
        this.nameRequired = nameRequired;
    }
}
