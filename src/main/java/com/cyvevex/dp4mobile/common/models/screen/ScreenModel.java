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
 * Mutable holder of screen state. The two lists are created lazily, so getFields and getItems
 * return null until the first add. The renderer reads the sequence as the state, an enabled screen
 * as a scanner of the count's type, the owner and source colours as header and title colours, the
 * device as the background fill, the code as the background asset, the label as the notification
 * icon, the header, footer, detail and reset layouts as title, button, field and background
 * layouts, a locked screen as one with the session timeout and an active one as one with
 * navigation buttons. update gives a new title.
 */
public class ScreenModel {

	private Layout header;
	private String title;
	private Attribute device;
	private AccountInfo owner;
	private int sequence;
	private boolean locked;
	private boolean active;
	private String summary;
	private AccountInfo source;
	private String code;
	private Layout detail;
    private int count;
    private String label;
    private Layout footer;
    private Layout background;
	private boolean enabled;
	private List<ItemSpec> items;
	private List<ButtonItem> fields;

    public void reset(Layout layout) {
        background = layout;
    }

    public Layout getBackgroundStyle() {
        return background;
    }

    public void update(String title) {
        this.title = title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDevice(Attribute device) {
        this.device = device;
    }

    public void setOwner(AccountInfo owner) {
        this.owner = owner;
    }

	public void setHeader(Layout header) {
		this.header = header;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

    /**
     * At most two fields are allowed. A third call throws IllegalStateException and leaves the
     * list unchanged.
     */
    public void addField(ButtonItem field) {
        if (fields == null) {
            fields = new ArrayList<>();
        }

        if (fields.size() == 2) {
            throw new IllegalStateException(StringDecoder.decode(4849));
        }

        fields.add(field);
    }

    /**
     * No limit and no checks, so null and duplicate items are stored as given.
     */
    public void addItem(ItemSpec item) {
        if (items == null) {
            items = new ArrayList<>();
        }

        items.add(item);
    }

    public boolean isScanner() {
        return enabled;
    }

    public String getSummary() {
        return summary;
    }

    public AccountInfo getTitleColor() {
        return source;
    }

    public String getBackground() {
        return code;
    }

    public Layout getFieldLayout() {
        return detail;
    }

    /**
     * Returns the live list, not a copy. It is null before the first addField.
     */
    public List<ButtonItem> getButtons() {
        return fields;
    }

    /**
     * Returns the live list. It is null before the first addItem.
     */
    public List<ItemSpec> getItems() {
        return items;
    }

    public Layout getButtonLayout() {
        return footer;
    }

    public int getScanType() {
        return count;
    }

    public String getNotificationIcon() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    public Attribute getBackgroundFill() {
        return device;
    }

    public AccountInfo getHeaderColor() {
        return owner;
    }

    public Layout getTitleLayout() {
        return header;
    }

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

	public void setSource(AccountInfo source) {
		this.source = source;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDetail(Layout detail) {
		this.detail = detail;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setFooter(Layout footer) {
		this.footer = footer;
	}
	
}
