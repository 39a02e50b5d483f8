/*
 * Holds one screen's display settings as plain fields. A builder fills them through setters and a
 * reader later takes them back through getters. Each method touches a single field, so calls may
 * come in any order. The only rule enforced is in addField, which caps the button list at two
 * entries. Both lists are handed out as the live objects, so a caller's changes to them show up in
 * the model.
 */
package com.cyvevex.dp4mobile.common.models.screen;

import com.cyvevex.dp4mobile.common.models.config.elements.Attribute;
import com.cyvevex.dp4mobile.common.models.config.elements.AccountInfo;
import com.cyvevex.dp4mobile.common.models.content.element.Layout;
import com.cyvevex.dp4mobile.common.models.screen.field.ButtonItem;
import com.cyvevex.dp4mobile.common.models.screen.field.ItemSpec;
import strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable holder of screen state. The two lists are created lazily, so getButtons and getItems
 * return null until the first add. The renderer reads the sequence as the state, a locked screen
 * as one with the session timeout and an active one as one with navigation buttons. update gives
 * a new title.
 */
public class ScreenModel {

	private Layout titleLayout;
	private String title;
	private Attribute backgroundFill;
	private AccountInfo headerColor;
	/**
	 * Stored by setSequence and read back unchanged by getState; the model gives the number no
	 * meaning of its own.
	 */
	private int sequence;
	/**
	 * Written by setLocked and returned unchanged by hasSessionTimeout.
	 */
	private boolean locked;
	/**
	 * Written by setActive and returned unchanged by hasNavigationButtons.
	 */
	private boolean active;
	private String summary;
	private AccountInfo titleColor;
	private String background;
	private Layout fieldLayout;
    private int scanType;
    private String notificationIcon;
    private Layout buttonLayout;
    private Layout backgroundStyle;
	private boolean scanner;
	private List<ItemSpec> items;
	/**
	 * Buttons added through addField and returned by getButtons; holds at most two entries.
	 */
	private List<ButtonItem> fields;

    public void setBackgroundStyle(Layout backgroundStyle) {
        this.backgroundStyle = backgroundStyle;
    }

    public Layout getBackgroundStyle() {
        return backgroundStyle;
    }

    /**
     * Writes the same field as setTitle, so the two are interchangeable and the later call wins.
     */
    public void update(String title) {
        this.title = title;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public void setScanner(boolean scanner) {
        this.scanner = scanner;
    }

    public void setNotificationIcon(String notificationIcon) {
        this.notificationIcon = notificationIcon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBackgroundFill(Attribute backgroundFill) {
        this.backgroundFill = backgroundFill;
    }

    public void setHeaderColor(AccountInfo headerColor) {
        this.headerColor = headerColor;
    }

	public void setTitleLayout(Layout titleLayout) {
		this.titleLayout = titleLayout;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

    public void addField(ButtonItem field) {
        if (fields == null) {
            fields = new ArrayList<>();
        }

        // A third button is refused. With two already stored, the call throws
        // IllegalStateException and the list stays unchanged: adds one and two succeed, add three
        // fails. Null buttons are not checked and count toward the limit.
        if (fields.size() == 2) {
            throw new IllegalStateException(StringDecoder.decode(4849));
        }

        fields.add(field);
    }

    public void addItem(ItemSpec item) {
        if (items == null) {
            items = new ArrayList<>();
        }

        // Items have no cap and no null check; entries keep insertion order.
        items.add(item);
    }

    public boolean isScanner() {
        return scanner;
    }

    public String getSummary() {
        return summary;
    }

    public AccountInfo getTitleColor() {
        return titleColor;
    }

    public String getBackground() {
        return background;
    }

    public Layout getFieldLayout() {
        return fieldLayout;
    }

    /**
     * Returns the list built by addField itself, not a copy.
     */
    public List<ButtonItem> getButtons() {
        return fields;
    }

    public List<ItemSpec> getItems() {
        return items;
    }

    public Layout getButtonLayout() {
        return buttonLayout;
    }

    public int getScanType() {
        return scanType;
    }

    public String getNotificationIcon() {
        return notificationIcon;
    }

    public String getTitle() {
        return title;
    }

    public Attribute getBackgroundFill() {
        return backgroundFill;
    }

    public AccountInfo getHeaderColor() {
        return headerColor;
    }

    public Layout getTitleLayout() {
        return titleLayout;
    }

	/**
	 * Returns the value given to setSequence.
	 */
	public int getState() {
		return sequence;
	}

    public boolean hasSessionTimeout() {
		return locked;
	}

	public boolean hasNavigationButtons() {
		return active;
	}
	
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTitleColor(AccountInfo titleColor) {
		this.titleColor = titleColor;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public void setFieldLayout(Layout fieldLayout) {
		this.fieldLayout = fieldLayout;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setButtonLayout(Layout buttonLayout) {
		this.buttonLayout = buttonLayout;
	}
	
}
