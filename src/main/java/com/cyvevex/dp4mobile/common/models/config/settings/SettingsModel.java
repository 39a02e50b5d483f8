/*
 * Gathers a whole settings configuration into one Element. It holds scalar flags, a level, three
 * strings, a rows list and six nested objects: Header, ThemeStyle, DefaultScreen, PageLayout,
 * TransformParams and ScreenConfig. The constructor creates every nested object and the rows list,
 * so their getters return non-null on a new instance. It then registers one element, one option,
 * five properties and twenty-nine attributes under decoded names. Every scalar field has a getter
 * and setter pair, while the nested objects and rows have getters only and are changed in place.
 */
package com.cyvevex.dp4mobile.common.models.config.settings;

import com.cyvevex.dp4mobile.common.models.config.layout.PageLayout;
import com.cyvevex.dp4mobile.common.models.data.transform.TransformParams;
import com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates;
import com.cyvevex.dp4mobile.common.models.content.element.Element;

import java.util.ArrayList;
import java.util.List;

import strings.StringDecoder;

/**
 * Defaults: enabled is true, level is 1, every other flag is false, and deviceBindingType and
 * selectedCategory are null. expanded is never assigned, so it starts false.
 */
public class SettingsModel extends Element {
    private String deviceBindingType;
    private boolean accessibilityEnabled = false;
    private boolean certificatePinningEnabled = false;
    private boolean enabled = true;
    private boolean reuseEnabled = false;
    private int level = 1;
    private List<Coordinates> rows;
    private String selectedCategory;
    private String title;
    private boolean expanded;
    private boolean autoAdvance;
    private boolean legacyBindingEnabled;
    private boolean nextStepEnabled;
    private Header header;
    private ThemeStyle theme;
    private DefaultScreen defaultScreen;
    private PageLayout layout;
    private TransformParams footer;
    private ScreenConfig screenConfig;
    private boolean exitOnIdle;

    public SettingsModel() {
        // setTitle only assigns the field. Because it is public and not final, an override in a
        // subclass would run here before that subclass's own fields are set.
        setTitle(StringDecoder.decode(985));
        // These assignments repeat Java's defaults of false and null. They run after the field
        // initializers, so any initializer added for these fields would be overwritten here.
        autoAdvance = false;
        legacyBindingEnabled = false;
        nextStepEnabled = false;
        // Each nested object is created with new for this instance, so two SettingsModel objects
        // never share a header, theme, default screen, layout, footer or screen config.
        header = new Header();
        deviceBindingType = null;
        // rows starts empty rather than null, so getRows can be iterated at once on a fresh model.
        rows = new ArrayList<>();
        theme = new ThemeStyle();
        defaultScreen = new DefaultScreen();
        layout = new PageLayout();
        footer = new TransformParams();
        screenConfig = new ScreenConfig();
        exitOnIdle = false;
        // Registration keys run in one unbroken sequence from 986 through 1053, with none reused.
        // They cover one element pair, one option triple, five properties and twenty-nine
        // attribute pairs.
        registerElement(StringDecoder.decode(986), StringDecoder.decode(987));
        // registerOption is the only call here taking three decoded strings.
        registerOption(StringDecoder.decode(988), StringDecoder.decode(989), StringDecoder.decode(990));
        // Each of the five properties uses a single decoded string for both arguments.
        String name = StringDecoder.decode(991);
        registerProperty(name, name);
        String name2 = StringDecoder.decode(992);
        registerProperty(name2, name2);
        String name3 = StringDecoder.decode(993);
        registerProperty(name3, name3);
        String name4 = StringDecoder.decode(994);
        registerProperty(name4, name4);
        String name5 = StringDecoder.decode(995);
        registerProperty(name5, name5);
        // Each attribute pairs an even key with the next odd key, from 996 and 997 up to 1052 and
        // 1053, which gives twenty-nine attributes.
        registerAttribute(StringDecoder.decode(996), StringDecoder.decode(997));
        registerAttribute(StringDecoder.decode(998), StringDecoder.decode(999));
        registerAttribute(StringDecoder.decode(1000), StringDecoder.decode(1001));
        registerAttribute(StringDecoder.decode(1002), StringDecoder.decode(1003));
        registerAttribute(StringDecoder.decode(1004), StringDecoder.decode(1005));
        registerAttribute(StringDecoder.decode(1006), StringDecoder.decode(1007));
        registerAttribute(StringDecoder.decode(1008), StringDecoder.decode(1009));
        registerAttribute(StringDecoder.decode(1010), StringDecoder.decode(1011));
        registerAttribute(StringDecoder.decode(1012), StringDecoder.decode(1013));
        registerAttribute(StringDecoder.decode(1014), StringDecoder.decode(1015));
        registerAttribute(StringDecoder.decode(1016), StringDecoder.decode(1017));
        registerAttribute(StringDecoder.decode(1018), StringDecoder.decode(1019));
        registerAttribute(StringDecoder.decode(1020), StringDecoder.decode(1021));
        registerAttribute(StringDecoder.decode(1022), StringDecoder.decode(1023));
        registerAttribute(StringDecoder.decode(1024), StringDecoder.decode(1025));
        registerAttribute(StringDecoder.decode(1026), StringDecoder.decode(1027));
        registerAttribute(StringDecoder.decode(1028), StringDecoder.decode(1029));
        registerAttribute(StringDecoder.decode(1030), StringDecoder.decode(1031));
        registerAttribute(StringDecoder.decode(1032), StringDecoder.decode(1033));
        registerAttribute(StringDecoder.decode(1034), StringDecoder.decode(1035));
        registerAttribute(StringDecoder.decode(1036), StringDecoder.decode(1037));
        registerAttribute(StringDecoder.decode(1038), StringDecoder.decode(1039));
        registerAttribute(StringDecoder.decode(1040), StringDecoder.decode(1041));
        registerAttribute(StringDecoder.decode(1042), StringDecoder.decode(1043));
        registerAttribute(StringDecoder.decode(1044), StringDecoder.decode(1045));
        registerAttribute(StringDecoder.decode(1046), StringDecoder.decode(1047));
        registerAttribute(StringDecoder.decode(1048), StringDecoder.decode(1049));
        registerAttribute(StringDecoder.decode(1050), StringDecoder.decode(1051));
        registerAttribute(StringDecoder.decode(1052), StringDecoder.decode(1053));
    }

    public PageLayout getLayout() {
        return layout;
    }

    public Header getHeader() {
        return header;
    }

    public ThemeStyle getTheme() {
        return theme;
    }

    /**
     * Starts at 1. setLevel stores any int as given, including zero or negative values, with no
     * range check.
     */
    public int getLevel() {
        return level;
    }

    public TransformParams getFooter() {
        return footer;
    }

    /**
     * Null until setDeviceBindingType is called. The constructor also assigns null explicitly.
     */
    public String getDeviceBindingType() {
        return deviceBindingType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isExitOnIdle() {
        return exitOnIdle;
    }

    public boolean isAutoAdvance() {
        return autoAdvance;
    }

    public boolean isAccessibilityEnabled() {
        return accessibilityEnabled;
    }

    public boolean isReuseEnabled() {
        return reuseEnabled;
    }

    public boolean isNextStepEnabled() {
        return nextStepEnabled;
    }

    public boolean isLegacyBindingEnabled() {
        return legacyBindingEnabled;
    }

    /**
     * False by default and changed only through setCertificatePinningEnabled.
     */
    public boolean isCertificatePinningEnabled() {
        return certificatePinningEnabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setExitOnIdle(boolean exitOnIdle) {
        this.exitOnIdle = exitOnIdle;
    }

    public void setAutoAdvance(boolean autoAdvance) {
        this.autoAdvance = autoAdvance;
    }

    /**
     * Stores the value as given, null included, replacing the decoded default set in the
     * constructor.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setAccessibilityEnabled(boolean accessibilityEnabled) {
        this.accessibilityEnabled = accessibilityEnabled;
    }

    public void setSelectedCategory(String selectedCategory) {
        this.selectedCategory = selectedCategory;
    }

    public void setReuseEnabled(boolean reuseEnabled) {
        this.reuseEnabled = reuseEnabled;
    }

    /**
     * Stores any int with no validation or clamping.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public void setNextStepEnabled(boolean nextStepEnabled) {
        this.nextStepEnabled = nextStepEnabled;
    }

    public void setLegacyBindingEnabled(boolean legacyBindingEnabled) {
        this.legacyBindingEnabled = legacyBindingEnabled;
    }

    public void setDeviceBindingType(String deviceBindingType) {
        this.deviceBindingType = deviceBindingType;
    }

    public void setCertificatePinningEnabled(boolean certificatePinningEnabled) {
        this.certificatePinningEnabled = certificatePinningEnabled;
    }

    /**
     * Returns the stored list itself, and there is no setter, so rows are added or removed by
     * changing this list.
     */
    public List<Coordinates> getRows() {
        return rows;
    }

    /**
     * Returns the same ScreenConfig instance on every call, since the field is set only in the
     * constructor.
     */
    public ScreenConfig getScreenConfig() {
        return screenConfig;
    }

    /**
     * Returns the one DefaultScreen created in the constructor, which has no setter.
     */
    public DefaultScreen getDefaultScreen() {
        return defaultScreen;
    }

    public String getTitle() {
        return title;
    }

    /**
     * False unless setExpanded has been called, because no initializer or constructor line assigns
     * it.
     */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Null until setSelectedCategory is called, because nothing assigns it earlier.
     */
    public String getSelectedCategory() {
        return selectedCategory;
    }
}
