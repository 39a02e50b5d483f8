/*
 * Models a scan configuration element holding eight Entry objects, a Validator, a fixed request
 * Coordinates and several flags and counters. The constructor sets defaults, creates every Entry,
 * then registers eight three-part mappings, attributes, an alias and child elements through the
 * inherited Element methods, each string decoded from a fixed index, and marks three attribute
 * names required last. After that, state changes only through the setters, and setAllEntries
 * pushes one status to all eight entries.
 */
package com.cyvevex.dp4mobile.common.models.schema.config;

import com.cyvevex.dp4mobile.common.models.content.element.Element;
import com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates;
import strings.StringDecoder;

public class ScanConfig extends Element {

    private int screenId;
    private boolean visible;
    private int count;
    private int depth;
    private String title;
    /**
     * The constructor fills all eight slots and no setter replaces the array; getItems returns the
     * array itself, so a caller's writes to it affect this config.
     */
    private Entry[] items;
    private boolean locked;
    /**
     * store gets a fresh Validator and, unlike the one in DisplayConfig, no setEnabled call.
     */
    private Validator store;
    /** The request the operation sends (a template: see ErrorMessages.createCoordinates). */
    private final Coordinates request = new Coordinates();
    private boolean enabled;
    /**
     * prefillAllowed is not set in the constructor, so it starts false.
     */
    private boolean prefillAllowed;

    public ScanConfig() {
        super(StringDecoder.decode(4378), StringDecoder.decode(4378));
        this.visible = false;
        this.enabled = false;
        // The size 8 here must match the loop bound below and the one in setAllEntries; changing
        // one without the others would leave null slots or index past the end.
        this.items = new Entry[8];
        for (int i = 0; i < 8; i++) {
            this.items[i] = new Entry();
        }
        // Defaults are screen id 2, depth 2 and everything off. count and title keep the Java defaults
        // 0 and null until set.
        this.screenId = 2;
        this.locked = false;
        this.store = new Validator();
        this.depth = 2;

        // Each mapping takes three decoded strings, and all eight are registered before any
        // attribute.
        addMapping(StringDecoder.decode(4379), StringDecoder.decode(4380), StringDecoder.decode(4381));
        addMapping(StringDecoder.decode(4382), StringDecoder.decode(4383), StringDecoder.decode(4384));
        addMapping(StringDecoder.decode(4385), StringDecoder.decode(4386), StringDecoder.decode(4387));
        addMapping(StringDecoder.decode(4388), StringDecoder.decode(4389), StringDecoder.decode(4390));
        addMapping(StringDecoder.decode(4391), StringDecoder.decode(4392), StringDecoder.decode(4393));
        addMapping(StringDecoder.decode(4394), StringDecoder.decode(4395), StringDecoder.decode(4396));
        addMapping(StringDecoder.decode(4397), StringDecoder.decode(4398), StringDecoder.decode(4399));
        addMapping(StringDecoder.decode(4400), StringDecoder.decode(4401), StringDecoder.decode(4402));

        // level, length and flags are kept in variables so the same names can be marked required
        // at the end of the constructor.
        String level = StringDecoder.decode(4403);
        addAttribute(level, StringDecoder.decode(4404));

        String length = StringDecoder.decode(4405);
        addAttribute(length, StringDecoder.decode(4406));

        String flags = StringDecoder.decode(4407);
        addAttribute(flags, StringDecoder.decode(4408));

        addAttribute(StringDecoder.decode(4409), StringDecoder.decode(4410));
        addAttribute(StringDecoder.decode(4411), StringDecoder.decode(4412));
        addAttribute(StringDecoder.decode(4413), StringDecoder.decode(4414));
        addAttribute(StringDecoder.decode(4415), StringDecoder.decode(4416));
        addAttribute(StringDecoder.decode(4417), StringDecoder.decode(4418));
        addAttribute(StringDecoder.decode(4419), StringDecoder.decode(4420));
        addAttribute(StringDecoder.decode(4421), StringDecoder.decode(4422));

        // elem1 is the value for two attributes, one named by digest and one named by elem2.
        String digest = StringDecoder.decode(4423);
        String elem1 = StringDecoder.decode(4424);
        addAttribute(digest, elem1);
        String elem2 = StringDecoder.decode(4425);
        addAttribute(elem2, elem1);
        // The alias key uses index 4378, the same value given to the Element constructor above.
        addAlias(StringDecoder.decode(4378), StringDecoder.decode(4426));

        addElement(StringDecoder.decode(4427), StringDecoder.decode(4428));
        addElement(StringDecoder.decode(4429), StringDecoder.decode(4430));
        addElement(StringDecoder.decode(4431), StringDecoder.decode(4432));
        addElement(StringDecoder.decode(4433), StringDecoder.decode(4434));
        addElement(StringDecoder.decode(4435), StringDecoder.decode(4436));
        addElement(StringDecoder.decode(4437), StringDecoder.decode(4438));
        addElement(StringDecoder.decode(4439), StringDecoder.decode(4440));
        addElement(StringDecoder.decode(4441), StringDecoder.decode(4442));
        addElement(StringDecoder.decode(4443), StringDecoder.decode(4444));
        addElement(StringDecoder.decode(4445), StringDecoder.decode(4446));
        addElement(StringDecoder.decode(4447), StringDecoder.decode(4448));

        // counter is the shared value for the two element registrations that follow.
        String input = StringDecoder.decode(4449);
        String counter = StringDecoder.decode(4450);
        addElement(input, counter);

        addElement(StringDecoder.decode(4451), counter);
        markRequired(level);
        markRequired(length);
        markRequired(flags);
    }

    public boolean getVisible() {
        return this.visible;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public boolean getLocked() {
        return this.locked;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * setLimit writes screenId, the field getScreenId reads; there is no field named limit.
     */
    public void setLimit(int limit) {
        this.screenId = limit;
    }

    /**
     * Sets the same status on each of the eight entries in index order, relying on the constructor
     * having filled every slot.
     */
    public void setAllEntries(int status) {
        for (int index = 0; index < 8; index++) {
            this.items[index].setStatus(status);
        }
    }

    public boolean isPrefillAllowed() {
        return this.prefillAllowed;
    }

    public void setPrefillAllowed(boolean prefillAllowed) {
        this.prefillAllowed = prefillAllowed;
    }

    public int getDepth() {
        return this.depth;
    }

    public int getCount() {
        return this.count;
    }

    public String getTitle() {
        return this.title;
    }

    public int getScreenId() {
        return this.screenId;
    }

    public Entry[] getItems() {
        return this.items;
    }

    public Validator getStore() {
        return this.store;
    }

    /**
     * Returns the final request instance, so callers modify it in place instead of replacing it.
     */
    public Coordinates getRequest() {
        return this.request;
    }
}
