package com.cyvevex.dp4mobile.common.models.sections.group;

/** How a footer shows its response: grouping and the screen it opens with. */
public class FooterText {
    private boolean active;
    private boolean grouped;
    private String groupPattern;
    private int screenId;

    public boolean isActive() {
        return active;
    }

    public boolean isGrouped() {
        return grouped;
    }

    public String getGroupPattern() {
        return groupPattern;
    }

    public int getScreenId() {
        return screenId;
    }
}
