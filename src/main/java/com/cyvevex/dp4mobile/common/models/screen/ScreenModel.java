package com.cyvevex.dp4mobile.common.models.screen;

import com.cyvevex.dp4mobile.common.models.definition.core.Attribute;
import com.cyvevex.dp4mobile.common.models.definition.core.AccountInfo;
import com.cyvevex.dp4mobile.common.models.definition.core.Layout;
import com.cyvevex.dp4mobile.common.models.screen.field.ButtonItem;
import com.cyvevex.dp4mobile.common.models.screen.field.ItemSpec;
import strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable holder of screen state. The two lists are created lazily, so getFields and getItems
 * return null until the first add.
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
	private boolean enabled;
	private List<ItemSpec> items;
	private List<ButtonItem> fields;

    public void reset(Layout layout) {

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

    public boolean isEnabled() {
        return enabled;
    }

    public String getSummary() {
        return summary;
    }

    public AccountInfo getSource() {
        return source;
    }

    public String getCode() {
        return code;
    }

    public Layout getDetail() {
        return detail;
    }

    /**
     * Returns the live list, not a copy. It is null before the first addField.
     */
    public List<ButtonItem> getFields() {
        return fields;
    }

    /**
     * Returns the live list. It is null before the first addItem.
     */
    public List<ItemSpec> getItems() {
        return items;
    }

    public Layout getFooter() {
        return footer;
    }

    public int getCount() {
        return count;
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    public Attribute getDevice() {
        return device;
    }

    public AccountInfo getOwner() {
        return owner;
    }

    public Layout getHeader() {
        return header;
    }

	public int getSequence() {
		return sequence;
	}

    public boolean isLocked() {
		return locked;
	}

	public boolean isActive() {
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
