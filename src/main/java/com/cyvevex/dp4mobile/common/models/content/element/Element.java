package com.cyvevex.dp4mobile.common.models.content.element;

import com.cyvevex.dp4mobile.common.models.schema.Layouts;

import java.util.HashMap;
import java.util.Map;

/**
 * A configuration node: every model the screens, flows and tasks read their texts from. The
 * subclass constructors register their keys with a default text; the configuration loaded by
 * AppContext then puts its values under the keys the code looks up. A registration that marks a
 * key as styled gives that text a layout of its own. A key that is neither registered nor
 * configured reads as an empty text.
 */
public class Element {
    private final Map<String, StyledText> entries = new HashMap<>();
    private String name;
    private String title;
    private String summary;
    private Option option = new Option(null);

    public Element() {
    }

    public Element(String name) {
        this.name = name;
    }

    public Element(String name, String type) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public Option getOption() {
        return option;
    }

    /** Stores a loaded value. A value without a layout keeps the layout the key already has. */
    public void put(String key, StyledText value) {
        StyledText old = entries.get(key);
        if (old != null && value.getLayout() == null) {
            value.setLayout(old.getLayout());
        }
        entries.put(key, value);
    }

    private void define(String key, String text) {
        if (!entries.containsKey(key)) {
            entries.put(key, new StyledText(text));
        }
    }

    private StyledText entry(String key) {
        StyledText value = entries.get(key);
        return value != null ? value : new StyledText(null);
    }

    // Registrations: a key with its default text.

    protected void addElement(String key, String text) {
        define(key, text);
    }

    protected void addOption(String key, String text) {
        define(key, text);
    }

    protected void addChoice(String key, String text) {
        define(key, text);
    }

    protected void addAttribute(String key, String text) {
        define(key, text);
    }

    protected void addAlias(String key, String text) {
        define(key, text);
    }

    protected void addStyle(String key, String text) {
        define(key, text);
    }

    protected void addMapping(String key, String text) {
        define(key, text);
    }

    protected void addProperty(String key, String text) {
        define(key, text);
    }

    protected void registerElement(String key, String text) {
        define(key, text);
    }

    protected void registerProperty(String key, String text) {
        define(key, text);
    }

    protected void registerAttribute(String key, String text) {
        define(key, text);
    }

    // Field registrations: the key, its label and the label's second form.

    protected void addField(String key, String label, String hint) {
        define(key, label);
    }

    protected void addMapping(String key, String label, String hint) {
        define(key, label);
    }

    protected void addProperty(String key, String label, String hint) {
        define(key, label);
    }

    protected void registerOption(String key, String label, String hint) {
        define(key, label);
    }

    // Marks a registered text as styled: it gets a layout of its own.

    private void styled(String key) {
        define(key, null);
        if (entries.get(key).getLayout() == null) {
            entries.get(key).setLayout(new Layout());
        }
    }

    public void setName(String key) {
        styled(key);
    }

    protected void markRequired(String key) {
        styled(key);
    }

    protected void addKey(String key) {
        styled(key);
    }

    protected void addLayout(String key, Layouts position) {
        styled(key);
    }

    // Look-ups.

    public StyledText getText(String key) {
        return entry(key);
    }

    public ButtonDefinition getButton(String key) {
        ButtonDefinition button = new ButtonDefinition(entry(key).getText());
        button.setLayout(entry(key).getLayout());
        return button;
    }

    public FieldDefinition getField(String key) {
        FieldDefinition field = new FieldDefinition(entry(key).getText());
        field.setLayout(entry(key).getLayout());
        return field;
    }

    public LayoutStyle getStyle(String key) {
        Layout layout = entry(key).getLayout();
        return new LayoutStyle(layout != null ? layout : new Layout());
    }

    public TextContent getError(String key) {
        return entry(key);
    }

    public TextContent getMessage(String key) {
        return entry(key);
    }

    public TextContent getTitle(String key) {
        return entry(key);
    }

    public TextContent getLabel(String key) {
        return entry(key);
    }

    public TextContent getAttribute(String key) {
        return entry(key);
    }

    public TextContent getEntry(String key) {
        return entry(key);
    }

    public TextContent getPattern(String key) {
        return entry(key);
    }

    public TextContent getValue(String key) {
        return entry(key);
    }

    public TextContent get(String key) {
        return entry(key);
    }

    public TextContent find(String key) {
        return entry(key);
    }

    public TextContent lookup(String key) {
        return entry(key);
    }

    public TextContent resolve(String key) {
        return entry(key);
    }
}
