package com.cyvevex.dp4mobile.common.models.sections.group;

import strings.StringDecoder;

/**
 * ModelSection whose content block is a ConfigSection created with it, so getContentSection never
 * returns null.
 */
public class Section extends ModelSection {
    private ConfigSection content;

    public ConfigSection getContentSection() {
        return content;
    }

    public Section() {
        super(StringDecoder.decode(281));
        this.content = new ConfigSection();
    }
}
