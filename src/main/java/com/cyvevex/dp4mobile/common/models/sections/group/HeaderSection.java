/*
 * Header block that every ModelSection, and so every Section and SubGroup, creates for itself. Its
 * constructor registers five fixed properties and two mappings on its Element base.
 */
package com.cyvevex.dp4mobile.common.models.sections.group;

import com.cyvevex.dp4mobile.common.models.content.element.Element;
import strings.StringDecoder;

public class HeaderSection extends Element {
    private boolean disabled;

    public boolean isDisabled() {
        return disabled;
    }

    public HeaderSection() {
        super(StringDecoder.decode(527));
        addProperty(StringDecoder.decode(528), StringDecoder.decode(529), StringDecoder.decode(530));
        addProperty(StringDecoder.decode(531), StringDecoder.decode(532), StringDecoder.decode(533));
        // Shares decode(533) as third argument with the property above.
        addProperty(StringDecoder.decode(534), StringDecoder.decode(535), StringDecoder.decode(533));
        addProperty(StringDecoder.decode(536), StringDecoder.decode(537), StringDecoder.decode(538));
        // Reuses decode(532) as its second argument, as the decode(531) property does.
        addProperty(StringDecoder.decode(539), StringDecoder.decode(532), StringDecoder.decode(540));
        addMapping(StringDecoder.decode(541), StringDecoder.decode(542));
        addMapping(StringDecoder.decode(543), StringDecoder.decode(544));
    }
}
