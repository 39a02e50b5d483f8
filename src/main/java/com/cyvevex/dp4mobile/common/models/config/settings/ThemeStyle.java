/*
 * Holds style values: name and caption strings, a set of AccountInfo and Attribute objects, and
 * four optional icon Layouts. The AccountInfo and Attribute objects are mostly built from three
 * integer arguments, and highlight and border use no-argument constructors. Only the strings and
 * icons have setters. The other objects are created per instance and are changed in place through
 * their getters.
 */
package com.cyvevex.dp4mobile.common.models.config.settings;

import com.cyvevex.dp4mobile.common.models.config.elements.Attribute;
import com.cyvevex.dp4mobile.common.models.content.element.Layout;
import com.cyvevex.dp4mobile.common.models.config.elements.AccountInfo;

import strings.StringDecoder;

public class ThemeStyle {
    private String name = StringDecoder.decode(1626);
    /**
     * foreground and background get the same three arguments but are separate instances, so
     * changing one in place leaves the other unchanged.
     */
    private AccountInfo foreground = new AccountInfo(255, 255, 255);
    private AccountInfo background = new AccountInfo(255, 255, 255);
    private Attribute border = new Attribute();
    /**
     * accent is an Attribute, unlike the AccountInfo fields, even though it is also built from
     * three integers.
     */
    private Attribute accent = new Attribute(248, 151, 29);
    private AccountInfo muted = new AccountInfo(136, 136, 136);
    private AccountInfo highlight = new AccountInfo();
    private String caption = StringDecoder.decode(1627);
    /**
     * All four icon layouts start null and stay null until their setters run, so any reader must
     * handle null.
     */
    private Layout icon = null;
    private Layout hoverIcon = null;
    private Layout selectedIcon = null;
    private Layout disabledIcon = null;

    /**
     * Returns the stored instance itself, so changes made through it persist in this ThemeStyle.
     */
    public AccountInfo getForeground() {
        return foreground;
    }

    public String getName() {
        return name;
    }

    public Layout getSelectedIcon() {
        return selectedIcon;
    }

    public Layout getHoverIcon() {
        return hoverIcon;
    }

    public Layout getDisabledIcon() {
        return disabledIcon;
    }

    public AccountInfo getMuted() {
        return muted;
    }

    public String getCaption() {
        return caption;
    }

    public AccountInfo getHighlight() {
        return highlight;
    }

    public Attribute getAccent() {
        return accent;
    }

    public Attribute getBorder() {
        return border;
    }

    public AccountInfo getBackground() {
        return background;
    }

    public Layout getIcon() {
        return icon;
    }

    /**
     * Accepts any string, null included, replacing the decoded default.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setSelectedIcon(Layout selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    public void setHoverIcon(Layout hoverIcon) {
        this.hoverIcon = hoverIcon;
    }

    public void setDisabledIcon(Layout disabledIcon) {
        this.disabledIcon = disabledIcon;
    }

    /**
     * Replaces the decoded default caption with no check on the value.
     */
    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setIcon(Layout icon) {
        this.icon = icon;
    }
}
