package com.cyvevex.dp4mobile.common.models.sections.group;

import com.cyvevex.dp4mobile.common.models.sections.account.AccountItem;
import com.cyvevex.dp4mobile.common.models.config.account.AccountSection;
import com.cyvevex.dp4mobile.common.models.content.holder.DocumentSection;
import com.cyvevex.dp4mobile.common.models.content.element.Element;
import strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Children are kept in one untyped list. Each typed getter filters it with instanceof and returns
 * a new list on every call, so changing a returned list leaves the group unchanged. Only
 * getItems returns the live list, and it is the only way to add children. Null entries fail
 * every instanceof test and are skipped.
 */
public class Group extends Element {
    private String description;
    private boolean expanded;
    private List<Object> children;
    private boolean visible;
    private String subtitle;
    private boolean commentEnabled;
    private String title;

    /**
     * The index of the model the user works with, used to tell which models are hidden.
     */
    private int activeIndex;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Builds the whole filtered list just to test for emptiness, which costs one pass over all
     * children.
     */
    public boolean usesSections() {
        return !getSections().isEmpty();
    }

    public boolean isCommentEnabled() {
        return commentEnabled;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCommentEnabled(boolean commentEnabled) {
        this.commentEnabled = commentEnabled;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Title, subtitle and description start null, so their getters return null until the setters
     * are called.
     */
    public Group() {
        super(StringDecoder.decode(153));
        this.children = new ArrayList<>();
        this.visible = false;
        this.expanded = false;
        this.commentEnabled = false;
        this.title = null;
        this.subtitle = null;
        this.description = null;
    }

    public List<Section> getSections() {
        List<Section> result = new ArrayList<>();
        // A SubGroup is a ModelSection but not a Section. With children [Section, SubGroup,
        // AccountItem], getSections returns 1 item and getModels returns 2.
        for (Object obj : children) {
            if (obj instanceof Section) {
                result.add((Section) obj);
            }
        }
        return result;
    }

    public List<ModelSection> getModels() {
        List<ModelSection> result = new ArrayList<>();
        for (Object obj : children) {
            if (obj instanceof ModelSection) {
                result.add((ModelSection) obj);
            }
        }
        return result;
    }

    public List<Object> getItems() {
        return children;
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    public List<DocumentSection> getDocuments() {
        List<DocumentSection> result = new ArrayList<>();
        for (Object obj : children) {
            if (obj instanceof DocumentSection) {
                result.add((DocumentSection) obj);
            }
        }
        return result;
    }

    public List<SubGroup> getSubGroups() {
        List<SubGroup> result = new ArrayList<>();
        for (Object obj : children) {
            if (obj instanceof SubGroup) {
                result.add((SubGroup) obj);
            }
        }
        return result;
    }

    public List<AccountItem> getAccountItems() {
        List<AccountItem> result = new ArrayList<>();
        for (Object obj : children) {
            if (obj instanceof AccountItem) {
                result.add((AccountItem) obj);
            }
        }
        return result;
    }

    public List<AccountSection> getAccounts() {
        List<AccountSection> result = new ArrayList<>();
        for (Object obj : children) {
            if (obj instanceof AccountSection) {
                result.add((AccountSection) obj);
            }
        }
        return result;
    }
}
