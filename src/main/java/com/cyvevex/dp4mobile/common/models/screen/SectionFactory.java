/*
 * Builds Section and ErrorResult objects for screens. Each section builder takes one configuration
 * source, reads one attribute as the section value and adds its lines in a fixed order with fixed
 * weights. The source is the layout's primary, secondary or default element, the session's default
 * or summary element, a passed config or detail section, or the selected result. The error
 * builders wrap a ControllerException, or a message and a reason, in an ErrorResult and set its
 * fatal or progress flag. Shared state is read at call time through the AppContext and
 * SessionManager singletons.
 */
package com.cyvevex.dp4mobile.common.models.screen;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.models.sections.group.DetailSection;
import com.cyvevex.dp4mobile.common.models.schema.config.ClientConfig;
import com.cyvevex.dp4mobile.common.models.schema.config.DisplayConfig;
import com.cyvevex.dp4mobile.common.models.schema.config.ResultBucket;
import com.cyvevex.dp4mobile.common.models.content.element.Element;
import com.cyvevex.dp4mobile.common.models.screen.field.ErrorResult;
import com.cyvevex.dp4mobile.common.models.screen.field.Section;
import com.cyvevex.dp4mobile.common.utils.TextUtils2;
import strings.StringDecoder;

public final class SectionFactory {

    /**
     * Picks the primary or secondary layout element by the flag; both branches then read the same
     * keys from the chosen element.
     */
    public static Section buildPrimarySection(boolean primary) {
        String property = StringDecoder.decode(4914);
        Element summary;

        if (primary) {
            summary = AppContext.getInstance().getLayout().getPrimaryLayout();
            // The decoded key is overwritten by the attribute's value, so from here on property
            // holds the section value rather than a lookup key.
            property = summary.getAttribute(property).getValue();
        } else {
            summary = AppContext.getInstance().getLayout().getSecondaryLayout();
            property = summary.getAttribute(property).getValue();
        }

        Section section = new Section(StringDecoder.decode(4915), property);

        property = summary.getEntry(StringDecoder.decode(4916)).getValue();
        // The first line gets weight 17 and the second weight 0; every section builder except
        // buildTransactionSection uses this same pair.
        section.addEntry(property, 17);

        property = summary.getEntry(StringDecoder.decode(4917)).getValue();
        section.addEntry(property, 0);

        return section;
    }

    /**
     * Same steps as buildPrimarySection but with its own set of keys, so the two give different
     * sections from the same chosen element.
     */
    public static Section buildSecondarySection(boolean primary) {
        String property = StringDecoder.decode(4918);
        Element summary;

        if (primary) {
            summary = AppContext.getInstance().getLayout().getPrimaryLayout();
            property = summary.getAttribute(property).getValue();
        } else {
            summary = AppContext.getInstance().getLayout().getSecondaryLayout();
            property = summary.getAttribute(property).getValue();
        }

        Section section = new Section(StringDecoder.decode(4919), property);

        property = summary.getEntry(StringDecoder.decode(4920)).getValue();
        section.addEntry(property, 17);

        property = summary.getEntry(StringDecoder.decode(4921)).getValue();
        section.addEntry(property, 0);

        return section;
    }

    public static Section buildDefaultSection() {
        // Reads the session's default element, not the layout's default element used by
        // buildActiveSection.
        Element summary = AppContext.getInstance().getSession().getDefaultElement();
        String property = summary.getAttribute(StringDecoder.decode(4922)).getValue();
        Section section = new Section(StringDecoder.decode(4923), property);

        property = summary.getEntry(StringDecoder.decode(4924)).getValue();
        section.addEntry(property, 17);

        property = summary.getEntry(StringDecoder.decode(4925)).getValue();
        section.addEntry(property, 0);

        return section;
    }

    /**
     * Every occurrence of the search key in the attribute is replaced with the current profile's
     * name. This happens before the text becomes the section value.
     */
    public static Section buildEntitySection(ClientConfig entry) {
        String profile = entry.getAttribute(StringDecoder.decode(4926)).getValue();
        profile = TextUtils2.replaceAll(profile, StringDecoder.decode(4927)
                , SessionManager.getStore().getCurrent().getName());
        Section section = new Section(StringDecoder.decode(4928), profile);

        String property = entry.getEntry(StringDecoder.decode(4929)).getValue();
        section.addEntry(property, 17);

        property = entry.getEntry(StringDecoder.decode(4930)).getValue();
        section.addEntry(property, 0);

        return section;
    }

    public static Section buildActiveSection() {
        // Takes the default element from the layout rather than the session. Like
        // buildEntitySection, it substitutes the current profile's name into the value, which
        // needs a current profile in the store.
        Element summary = AppContext.getInstance().getLayout().getDefaultElement();
        String property = summary.getAttribute(StringDecoder.decode(4931)).getValue();
        property = TextUtils2.replaceAll(property, StringDecoder.decode(4932)
                , SessionManager.getStore().getCurrent().getName());
        Section section = new Section(StringDecoder.decode(4933), property);

        property = summary.getEntry(StringDecoder.decode(4934)).getValue();
        section.addEntry(property, 17);

        property = summary.getEntry(StringDecoder.decode(4935)).getValue();
        section.addEntry(property, 0);

        return section;
    }

    /**
     * Shorthand that always builds a non-fatal result.
     */
    public static ErrorResult errorResult(ControllerException cause) {
        return buildErrorResult(cause, false);
    }

    /**
     * When fatal is true, dismissing the box closes the app.
     */
    public static ErrorResult buildErrorResult(ControllerException cause, boolean fatal) {
        // The exception is kept as the result's cause; fatal is the only flag set here.
        ErrorResult result = new ErrorResult(cause);
        result.setFatal(fatal);
        return result;
    }

    /**
     * Not flagged as progress, unlike buildInfoResult.
     */
    public static ErrorResult messageResult(String message) {
        // Neither the fatal nor the progress flag is set, so the result keeps whatever its
        // constructor gives.
        return new ErrorResult(message, StringDecoder.decode(4936));
    }

    /**
     * Reads from the caller's DetailSection instead of app state, so it works on any detail
     * section passed in.
     */
    public static Section buildFieldSection(DetailSection layout) {
        String property = layout.getAttribute(StringDecoder.decode(4937)).getValue();
        Section section = new Section(StringDecoder.decode(4938), property);

        property = layout.getEntry(StringDecoder.decode(4939)).getValue();
        section.addEntry(property, 17);

        property = layout.getEntry(StringDecoder.decode(4940)).getValue();
        section.addEntry(property, 0);

        return section;
    }

    public static Section buildTransactionSection() {
        // Takes the item at the bucket's current index and casts it to DisplayConfig. The cast
        // throws ClassCastException if that item is of another type, and get throws if the index
        // lies outside the list.
        ResultBucket list = AppContext.getInstance().getResults();
        DisplayConfig detail = (DisplayConfig) list.getItems().get(list.getIndex());

        String value = detail.getAttribute(StringDecoder.decode(4941)).getValue();
        Section section = new Section(StringDecoder.decode(4942), value);

        value = detail.getAttribute(StringDecoder.decode(4943)).getValue();
        // Unlike the other builders, all three lines come from attributes, not entries, and get
        // weights 5, 6 and 7 in that order.
        section.addEntry(value, 5);

        value = detail.getAttribute(StringDecoder.decode(4944)).getValue();
        section.addEntry(value, 6);

        value = detail.getAttribute(StringDecoder.decode(4945)).getValue();
        section.addEntry(value, 7);

        return section;
    }

    public static Section buildSummarySection() {
        Element summary = AppContext.getInstance().getSession().getSummaryElement();
        String property = summary.getAttribute(StringDecoder.decode(4946)).getValue();
        Section section = new Section(StringDecoder.decode(4947), property);

        property = summary.getEntry(StringDecoder.decode(4948)).getValue();
        section.addEntry(property, 17);

        property = summary.getEntry(StringDecoder.decode(4949)).getValue();
        section.addEntry(property, 0);

        return section;
    }

    /**
     * The only builder here that sets the progress flag: a box that cannot be dismissed.
     */
    public static ErrorResult buildInfoResult(String message, String reason) {
        ErrorResult result = new ErrorResult(message, reason);
        result.setProgress(true);
        return result;
    }

}
