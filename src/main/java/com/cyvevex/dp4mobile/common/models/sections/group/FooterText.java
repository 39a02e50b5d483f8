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

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isGrouped() {
        return grouped;
    }

    public void setGrouped(boolean grouped) {
        this.grouped = grouped;
    }

    public String getGroupPattern() {
        return groupPattern;
    }

    public void setGroupPattern(String groupPattern) {
        this.groupPattern = groupPattern;
    }

    public int getScreenId() {
        return screenId;
    }

    public void setScreenId(int screenId) {
        this.screenId = screenId;
    }
}
