/*
 * A mutable menu or list entry. Only the title is set by the constructor; the subtitle, icon name
 * and layout stay null until their setters run.
 */
package com.cyvevex.dp4mobile.common.models.content.element;

/**
 * A menu or list entry: its title (the label shown), subtitle, icon name and layout.
 */
public class Option {
    private String title;
    private String subtitle;
    private String iconName;
    private Layout layout;

    public Option(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Another name for getTitle that reads the same field, so a setTitle call also changes what
     * getLabel returns.
     */
    public String getLabel() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public Layout getLayout() {
        return layout;
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
    }
}
