package com.cyvevex.dp4mobile.common.models.config.account;

import com.cyvevex.dp4mobile.common.models.config.elements.Section;

import strings.StringDecoder;

public class SectionHolder {
    /**
     * Built once per holder and never reassigned, so every call to getText returns the same
     * instance.
     */
    private Section section = new Section(StringDecoder.decode(1913));

    public Section getText() {
        return section;
    }
}
