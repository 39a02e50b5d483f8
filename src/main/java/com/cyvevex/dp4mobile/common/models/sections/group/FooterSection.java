/*
 * Footer block created by each SubGroup. It registers fixed styles, one key, aliases and mappings
 * on its Element base and creates a FooterAction and a FooterText once. It also tracks a visible
 * flag that starts false, and both getters return those live objects, so neither returns null.
 */
package com.cyvevex.dp4mobile.common.models.sections.group;

import com.cyvevex.dp4mobile.common.models.content.element.Element;
import strings.StringDecoder;

public class FooterSection extends Element {
    private FooterAction action;
    private boolean visible;
    private FooterText text;

    public FooterSection() {
        // Uses the one-argument Element constructor, unlike ConfigSection and DetailSection.
        super(StringDecoder.decode(579));
        this.action = new FooterAction();
        this.visible = false;
        this.text = new FooterText();
        addStyle(StringDecoder.decode(580), StringDecoder.decode(581));
        addStyle(StringDecoder.decode(582), StringDecoder.decode(583));
        addStyle(StringDecoder.decode(584), StringDecoder.decode(585));
        // Shares the decode(585) value with the style above.
        addStyle(StringDecoder.decode(586), StringDecoder.decode(585));
        addStyle(StringDecoder.decode(587), StringDecoder.decode(588));
        addStyle(StringDecoder.decode(589), StringDecoder.decode(590));
        addStyle(StringDecoder.decode(591), StringDecoder.decode(592));
        addStyle(StringDecoder.decode(593), StringDecoder.decode(594));
        addKey(StringDecoder.decode(595));
        addAlias(StringDecoder.decode(596), StringDecoder.decode(597));
        // From here on each alias passes one decoded value as both arguments; the first alias does
        // not.
        addAlias(StringDecoder.decode(598), StringDecoder.decode(598));
        addAlias(StringDecoder.decode(599), StringDecoder.decode(599));
        addAlias(StringDecoder.decode(600), StringDecoder.decode(600));
        addMapping(StringDecoder.decode(601), StringDecoder.decode(602));
        // Shares the decode(602) target with the mapping above.
        addMapping(StringDecoder.decode(603), StringDecoder.decode(602));
        addMapping(StringDecoder.decode(604), StringDecoder.decode(605));
        addMapping(StringDecoder.decode(606), StringDecoder.decode(607));
    }

    public FooterAction getAction() {
        return action;
    }

    public boolean isVisible() {
        return visible;
    }

    public FooterText getDisplayOptions() {
        return text;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
