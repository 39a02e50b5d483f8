/*
 * ModelSection whose DetailSection and FooterSection are created in the constructor, so neither
 * getter returns null. Group.getSubGroups picks these out, and Group.getSections skips them.
 */
package com.cyvevex.dp4mobile.common.models.sections.group;

import strings.StringDecoder;

public class SubGroup extends ModelSection {
    private DetailSection detail;
    private FooterSection footer;

    public FooterSection getFooterSection() {
        return footer;
    }

    public DetailSection getDetailSection() {
        return detail;
    }

    public SubGroup() {
        super(StringDecoder.decode(763));
        this.detail = new DetailSection();
        this.footer = new FooterSection();
    }
}
