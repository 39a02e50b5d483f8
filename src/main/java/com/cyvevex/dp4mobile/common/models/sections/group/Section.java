package com.cyvevex.dp4mobile.common.models.sections.group;

import strings.StringDecoder;

/**
 * ModelSection whose content block is a ConfigSection created with it, so getConfigSection never
 * returns null.
 */
public class Section extends ModelSection {
    private ConfigSection content;

    public ConfigSection getConfigSection() {
        return content;
    }

    public Section() {
        super(StringDecoder.decode(281));
        this.content = new ConfigSection();
    }
}
