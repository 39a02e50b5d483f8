package com.cyvevex.dp4mobile.common.models.sections.group;

import com.cyvevex.dp4mobile.common.models.sections.account.AccountItem;
import com.cyvevex.dp4mobile.common.models.config.account.AccountSection;
import com.cyvevex.dp4mobile.common.models.sections.base.Element;
import strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Children are kept in one untyped list. Each typed getter filters it with instanceof and returns
 * a new list on every call, so changing a returned list leaves the group unchanged. Only
 * getChildren returns the live list, and it is the only way to add children. Null entries fail
 * every instanceof test and are skipped.
 */
public class Group extends Element {
    private String description;
    private boolean expanded;
    private List<Object> children;
    private boolean visible;
    private String subtitle;
    private boolean highlighted;
    private String title;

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
    public boolean hasSections() {
        return !getSections().isEmpty();
    }

    public boolean isHighlighted() {
        return highlighted;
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

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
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
        this.highlighted = false;
        this.title = null;
        this.subtitle = null;
        this.description = null;
    }

    public List<Section> getSections() {
        List<Section> result = new ArrayList<>();
        // A SubGroup is a ModelSection but not a Section. With children [Section, SubGroup,
        // AccountItem], getSections returns 1 item and getModelSections returns 2.
        for (Object obj : children) {
            if (obj instanceof Section) {
                result.add((Section) obj);
            }
        }
        return result;
    }

    public List<ModelSection> getModelSections() {
        List<ModelSection> result = new ArrayList<>();
        for (Object obj : children) {
            if (obj instanceof ModelSection) {
                result.add((ModelSection) obj);
            }
        }
        return result;
    }

    public List<Object> getChildren() {
        return children;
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

    public List<AccountSection> getAccountSections() {
        List<AccountSection> result = new ArrayList<>();
        for (Object obj : children) {
            if (obj instanceof AccountSection) {
                result.add((AccountSection) obj);
            }
        }
        return result;
    }
}
