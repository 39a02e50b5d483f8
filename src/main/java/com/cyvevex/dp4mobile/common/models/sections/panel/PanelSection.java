package com.cyvevex.dp4mobile.common.models.sections.panel;

/**
 * The notification settings: whether pending notifications are offered in a chooser, and its
 * title (AppContext.getNotificationSettings()).
 */
public class PanelSection {
    private boolean chooserEnabled;
    private String chooserTitle;

    public boolean isChooserEnabled() {
        return chooserEnabled;
    }

    public void setChooserEnabled(boolean chooserEnabled) {
        this.chooserEnabled = chooserEnabled;
    }

    public String getChooserTitle() {
        return chooserTitle;
    }

    public void setChooserTitle(String chooserTitle) {
        this.chooserTitle = chooserTitle;
    }
}
