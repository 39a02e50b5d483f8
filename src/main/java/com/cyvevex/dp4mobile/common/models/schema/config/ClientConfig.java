/*
 * Holds the settings of one client configuration element: a constructor that fills in defaults and
 * registers the element's attribute, alias, layout, required and child element names through the
 * inherited Element methods, plus plain getters and setters over the fields. Every registered name
 * and value comes from StringDecoder.decode with a fixed index, so each instance gets the same
 * registrations. No setter validates or cross-checks its input, so any field can be changed on its
 * own after construction.
 */
package com.cyvevex.dp4mobile.common.models.schema.config;

import com.cyvevex.dp4mobile.common.models.content.element.Element;
import com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates;
import strings.StringDecoder;

public class ClientConfig extends Element {

    /**
     * Starts at 2, and timeout starts at 60; setRetries and setTimeout store any int, zero or
     * negative included, unchanged.
     */
    private int retries;
    /**
     * region and host are not set in the constructor, so they stay null until their setters run.
     */
    private String region;
    private boolean active;
    private boolean secure;
    private boolean debug;
    /**
     * The three Coordinates fields each get a fresh instance in the constructor, so they are
     * non-null until a setter replaces one, and the setters accept null.
     */
    private Coordinates cache;
    private int timeout;
    private String path;
    private String host;
    private String tag;
    private boolean ready;
    private Coordinates primaryAddress;
    private Coordinates secondaryAddress;

    public ClientConfig() {
        // The same decoded value is passed as both arguments to the Element constructor.
        super(StringDecoder.decode(4189), StringDecoder.decode(4189));
        this.active = false;
        this.retries = 2;
        this.debug = false;
        this.timeout = 60;
        this.path = null;
        this.secure = false;
        this.cache = new Coordinates();

        // The two address fields are filled through their public setters, while cache just above
        // is assigned directly.
        setPrimaryAddress(new Coordinates());
        setSecondaryAddress(new Coordinates());

        // ready starts false and changes only through setReady.
        this.ready = false;
        applyVerbose(false);
        applyStrict(false);
        // tag is the only String field given a value here, taken from the decoder; path is set to
        // null just above.
        setTag(StringDecoder.decode(4190));

        addAttribute(StringDecoder.decode(4191), StringDecoder.decode(4192));
        addAttribute(StringDecoder.decode(4193), StringDecoder.decode(4194));
        addAttribute(StringDecoder.decode(4195), StringDecoder.decode(4196));
        addAttribute(StringDecoder.decode(4197), StringDecoder.decode(4198));
        addAttribute(StringDecoder.decode(4199), StringDecoder.decode(4200));
        addAttribute(StringDecoder.decode(4201), StringDecoder.decode(4202));
        addAttribute(StringDecoder.decode(4203), StringDecoder.decode(4204));

        // digest and digest2 are registered with the same value, elem, which is decoded once and
        // reused.
        String digest = StringDecoder.decode(4205);
        String elem = StringDecoder.decode(4206);
        addAttribute(digest, elem);

        String digest2 = StringDecoder.decode(4207);
        addAttribute(digest2, elem);
        addAttribute(StringDecoder.decode(4208), StringDecoder.decode(4209));
        addAttribute(StringDecoder.decode(4210), StringDecoder.decode(4211));
        addAttribute(StringDecoder.decode(4212), StringDecoder.decode(4213));
        addAttribute(StringDecoder.decode(4214), StringDecoder.decode(4215));
        addAttribute(StringDecoder.decode(4216), StringDecoder.decode(4217));
        addAttribute(StringDecoder.decode(4218), StringDecoder.decode(4219));

        // Each of the five aliases maps a decoded name to itself, since both arguments are the
        // same string.
        String level1 = StringDecoder.decode(4220);
        addAlias(level1, level1);

        String level2 = StringDecoder.decode(4221);
        addAlias(level2, level2);

        String level3 = StringDecoder.decode(4222);
        addAlias(level3, level3);

        String level4 = StringDecoder.decode(4223);
        addAlias(level4, level4);

        String level5 = StringDecoder.decode(4224);
        addAlias(level5, level5);

        // Four layouts are registered on one line, each decoded name paired with a different
        // Layouts constant.
        addLayout(StringDecoder.decode(4225), com.cyvevex.dp4mobile.common.models.schema.Layouts.PRIMARY);addLayout(StringDecoder.decode(4226), com.cyvevex.dp4mobile.common.models.schema.Layouts.SECONDARY);addLayout(StringDecoder.decode(4227), com.cyvevex.dp4mobile.common.models.schema.Layouts.TERTIARY);addLayout(StringDecoder.decode(4228), com.cyvevex.dp4mobile.common.models.schema.Layouts.QUATERNARY);
        // This is the only name this class marks required.
        markRequired(StringDecoder.decode(4229));

        addElement(StringDecoder.decode(4230), StringDecoder.decode(4231));
        addElement(StringDecoder.decode(4232), StringDecoder.decode(4233));

        // elem4 is kept in a variable because it is also the value of a later element
        // registration.
        String elem3 = StringDecoder.decode(4234);
        String elem4 = StringDecoder.decode(4235);
        addElement(elem3, elem4);

        addElement(StringDecoder.decode(4236), StringDecoder.decode(4237));
        addElement(StringDecoder.decode(4238), StringDecoder.decode(4239));
        addElement(StringDecoder.decode(4240), StringDecoder.decode(4241));
        addElement(StringDecoder.decode(4242), StringDecoder.decode(4243));
        addElement(StringDecoder.decode(4244), StringDecoder.decode(4245));

        addElement(StringDecoder.decode(4246), elem4);

        // level7 is likewise the value shared by two element registrations.
        String level6 = StringDecoder.decode(4247);
        String level7 = StringDecoder.decode(4248);
        addElement(level6, level7);

        addElement(StringDecoder.decode(4249), level7);
    }

    /**
     * Returns the stored instance itself, so changes a caller makes to it show in this config.
     */
    public Coordinates getCache() {
        return this.cache;
    }

    public String getRegion() {
        return this.region;
    }

    public int getTimeout() {
        return this.timeout;
    }

    /**
     * Reads the active field, the one setActive writes; it is false after construction.
     */
    public boolean isProtected() {
        return this.active;
    }

    public boolean getSecure() {
        return this.secure;
    }

    /**
     * Reads the debug field written by setDebug, false by default.
     */
    public boolean getDisplayMode() {
        return this.debug;
    }

    public boolean getReady() {
        return this.ready;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setPrimaryAddress(Coordinates primary) {
        this.primaryAddress = primary;
    }

    public void setSecondaryAddress(Coordinates secondary) {
        this.secondaryAddress = secondary;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setCache(Coordinates cache) {
        this.cache = cache;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getPath() {
        return this.path;
    }

    public int getRetries() {
        return this.retries;
    }

    public String getTag() {
        return this.tag;
    }

    public String getHost() {
        return this.host;
    }

    public Coordinates getPrimaryAddress() {
        return this.primaryAddress;
    }

    public Coordinates getSecondaryAddress() {
        return this.secondaryAddress;
    }

    public void applyVerbose(boolean verbose) {
    }

    public void applyStrict(boolean strict) {
    }
}
