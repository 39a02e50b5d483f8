/*
 * Models one display configuration element: its constructor sets default flags, two fresh
 * Coordinates, an enabled Validator and a decoded label, then registers attributes, required
 * names, aliases and child elements through the inherited Element methods, each name and value
 * decoded from a fixed index. The other methods are unguarded getters and setters, so after
 * construction state changes only through them. Several decoded strings are held in local
 * variables because the same value is used more than once, either as an attribute value shared by
 * two names or as an attribute name later marked required.
 */
package com.cyvevex.dp4mobile.common.models.schema.config;

import com.cyvevex.dp4mobile.common.models.content.element.Element;
import com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates;
import strings.StringDecoder;

public class DisplayConfig extends Element {

    /**
     * size, level, name and challengeDisplayed are not set in the constructor, so they start as
     * 0, 0, null and false.
     */
    private int size;
    /**
     * enabled, visible, ready and dirty each start false and change only through their own
     * setters.
     */
    private boolean enabled;
    private String name;
    private boolean visible;
    private boolean ready;
    private int level;
    /**
     * label is the only String field the constructor fills, from a decoded default.
     */
    private String label;
    private boolean dirty;
    /**
     * primary and secondary get fresh Coordinates instances and have no setters, so their getters
     * return those same objects for the life of this config.
     */
    private Coordinates primary;
    private Coordinates secondary;
    private boolean challengeDisplayed;
    private Validator validator;

    public boolean getEnabled() {
        return this.enabled;
    }

    public String getName() {
        return this.name;
    }

    public int getSize() {
        return this.size;
    }

    public Validator getValidator() {
        return this.validator;
    }

    public Coordinates getPrimary() {
        return this.primary;
    }

    public Coordinates getSecondary() {
        return this.secondary;
    }

    public boolean getVisible() {
        return this.visible;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isChallengeDisplayed() {
        return this.challengeDisplayed;
    }

    public boolean getDirty() {
        return this.dirty;
    }

    public int getLevel() {
        return this.level;
    }

    public boolean getReady() {
        return this.ready;
    }

    /**
     * setSize and setLevel store any int, zero or negative included, without a check.
     */
    public void setSize(int size) {
        this.size = size;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Replaces the default label set in the constructor.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public void setChallengeDisplayed(boolean challengeDisplayed) {
        this.challengeDisplayed = challengeDisplayed;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Defaults first, then registration. All boolean flags start false apart from the validator's
     * enabled flag.
     */
    public DisplayConfig() {
        // The same decoded value is passed as both arguments to the Element constructor.
        super(StringDecoder.decode(4260), StringDecoder.decode(4260));
        this.enabled = false;
        this.visible = false;
        this.primary = new Coordinates();
        this.secondary = new Coordinates();
        this.ready = false;
        // validator is a Validator of its own with enabled set to true. It has no setter, so this
        // instance is the one getValidator always returns.
        this.validator = new Validator();
        this.validator.setEnabled(true);
        this.dirty = false;
        this.label = StringDecoder.decode(4261);

        addAttribute(StringDecoder.decode(4262), StringDecoder.decode(4263));
        addAttribute(StringDecoder.decode(4264), StringDecoder.decode(4265));
        addAttribute(StringDecoder.decode(4266), StringDecoder.decode(4267));
        addAttribute(StringDecoder.decode(4268), StringDecoder.decode(4269));
        addAttribute(StringDecoder.decode(4270), StringDecoder.decode(4271));

        // digest1, digest2 and digest3 are held in variables because each is first registered as
        // an attribute and then marked required below.
        String digest1 = StringDecoder.decode(4272);
        addAttribute(digest1, StringDecoder.decode(4273));

        String digest2 = StringDecoder.decode(4274);
        addAttribute(digest2, StringDecoder.decode(4275));

        String digest3 = StringDecoder.decode(4276);
        addAttribute(digest3, StringDecoder.decode(4277));

        addAttribute(StringDecoder.decode(4278), StringDecoder.decode(4279));
        addAttribute(StringDecoder.decode(4280), StringDecoder.decode(4281));
        addAttribute(StringDecoder.decode(4282), StringDecoder.decode(4283));
        addAttribute(StringDecoder.decode(4284), StringDecoder.decode(4285));
        addAttribute(StringDecoder.decode(4286), StringDecoder.decode(4287));
        addAttribute(StringDecoder.decode(4288), StringDecoder.decode(4289));
        addAttribute(StringDecoder.decode(4290), StringDecoder.decode(4291));
        addAttribute(StringDecoder.decode(4292), StringDecoder.decode(4293));
        addAttribute(StringDecoder.decode(4294), StringDecoder.decode(4295));

        // elem is decoded once and used as the value for both digest4 and digest5.
        String digest4 = StringDecoder.decode(4296);
        String elem = StringDecoder.decode(4297);
        addAttribute(digest4, elem);

        String digest5 = StringDecoder.decode(4298);
        addAttribute(digest5, elem);
        addAttribute(StringDecoder.decode(4299), StringDecoder.decode(4300));
        addAttribute(StringDecoder.decode(4301), StringDecoder.decode(4302));

        // Nine names are marked required: the three kept digest names plus six decoded here.
        markRequired(StringDecoder.decode(4303));
        markRequired(StringDecoder.decode(4304));
        markRequired(digest1);
        markRequired(digest2);
        markRequired(digest3);
        markRequired(StringDecoder.decode(4305));
        markRequired(StringDecoder.decode(4306));
        markRequired(StringDecoder.decode(4307));
        markRequired(StringDecoder.decode(4308));

        // This alias pairs two different decoded strings, while the three near the end each map a
        // name to itself.
        addAlias(StringDecoder.decode(4309), StringDecoder.decode(4310));

        addElement(StringDecoder.decode(4311), StringDecoder.decode(4312));
        addElement(StringDecoder.decode(4313), StringDecoder.decode(4314));
        addElement(StringDecoder.decode(4315), StringDecoder.decode(4316));
        addElement(StringDecoder.decode(4317), StringDecoder.decode(4318));
        addElement(StringDecoder.decode(4319), StringDecoder.decode(4320));
        addElement(StringDecoder.decode(4321), StringDecoder.decode(4322));
        addElement(StringDecoder.decode(4323), StringDecoder.decode(4324));
        addElement(StringDecoder.decode(4325), StringDecoder.decode(4326));
        addElement(StringDecoder.decode(4327), StringDecoder.decode(4328));
        addElement(StringDecoder.decode(4329), StringDecoder.decode(4330));
        addElement(StringDecoder.decode(4331), StringDecoder.decode(4332));
        addElement(StringDecoder.decode(4333), StringDecoder.decode(4334));
        addElement(StringDecoder.decode(4335), StringDecoder.decode(4336));
        addElement(StringDecoder.decode(4337), StringDecoder.decode(4338));

        // buffer is the shared value for the two element registrations that follow.
        String digest6 = StringDecoder.decode(4339);
        String buffer = StringDecoder.decode(4340);
        addElement(digest6, buffer);

        addElement(StringDecoder.decode(4341), buffer);

        // Each of these three aliases passes one decoded string as both arguments.
        String level1 = StringDecoder.decode(4342);
        addAlias(level1, level1);

        String level2 = StringDecoder.decode(4343);
        addAlias(level2, level2);

        String level3 = StringDecoder.decode(4344);
        addAlias(level3, level3);
    }
}
