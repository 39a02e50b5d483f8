/*
 * Builds the ScreenModel for each screen of the app from configuration elements, session state and
 * global settings. Each public builder takes an element from its arguments or from the AppContext
 * singleton, makes a themed base with createBaseScreen, createEmptyScreen or createWithDetails,
 * sets a sequence number, then adds display items with addItem and buttons with addField. Which
 * items appear depends on ScreenFlags, the SessionManager session and ConfigManager settings, all
 * read at call time. Private helpers share the PIN fields, footer buttons, amount rows and summary
 * text. Labels, fields, styles and buttons are looked up on the element by keys from
 * StringDecoder.
 */
package com.cyvevex.dp4mobile.common.models.screen;

import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.ConfigManager;
import com.cyvevex.dp4mobile.common.managers.Platform;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.models.schema.config.ClientConfig;
import com.cyvevex.dp4mobile.common.models.schema.config.DisplayConfig;
import com.cyvevex.dp4mobile.common.models.schema.config.Entry;
import com.cyvevex.dp4mobile.common.models.schema.config.ResultBucket;
import com.cyvevex.dp4mobile.common.models.schema.config.ScanConfig;
import com.cyvevex.dp4mobile.common.models.schema.config.Validator;
import com.cyvevex.dp4mobile.common.models.content.element.ButtonDefinition;
import com.cyvevex.dp4mobile.common.models.content.element.Element;
import com.cyvevex.dp4mobile.common.models.content.element.FieldDefinition;
import com.cyvevex.dp4mobile.common.models.content.element.Layout;
import com.cyvevex.dp4mobile.common.models.content.element.LayoutStyle;
import com.cyvevex.dp4mobile.common.models.content.element.Option;
import com.cyvevex.dp4mobile.common.models.content.element.StyledText;
import com.cyvevex.dp4mobile.common.models.content.element.TextContent;
import com.cyvevex.dp4mobile.common.models.config.account.AccountSection;
import com.cyvevex.dp4mobile.common.models.content.holder.CardInfo;
import com.cyvevex.dp4mobile.common.models.content.holder.DocumentSection;
import com.cyvevex.dp4mobile.common.models.config.account.SectionHolder;
import com.cyvevex.dp4mobile.common.models.config.login.LoginPage;
import com.cyvevex.dp4mobile.common.models.data.records.AddressRecord;
import com.cyvevex.dp4mobile.common.models.data.records.ContactRecord;
import com.cyvevex.dp4mobile.common.models.data.records.ExtendedRecord;
import com.cyvevex.dp4mobile.common.models.data.records.FormRecord;
import com.cyvevex.dp4mobile.common.models.data.records.GridRecord;
import com.cyvevex.dp4mobile.common.models.data.records.InvoiceRecord;
import com.cyvevex.dp4mobile.common.models.data.records.LabelRecord;
import com.cyvevex.dp4mobile.common.models.data.records.ListRecord;
import com.cyvevex.dp4mobile.common.models.data.records.PaymentRecord;
import com.cyvevex.dp4mobile.common.models.data.records.RecordHolder;
import com.cyvevex.dp4mobile.common.models.data.records.RecordSet;
import com.cyvevex.dp4mobile.common.models.data.records.ReportRecord;
import com.cyvevex.dp4mobile.common.models.data.records.SimpleRecord;
import com.cyvevex.dp4mobile.common.models.data.records.SummaryRecord;
import com.cyvevex.dp4mobile.common.models.sections.group.ConfigSection;
import com.cyvevex.dp4mobile.common.models.sections.group.DetailSection;
import com.cyvevex.dp4mobile.common.models.sections.group.FooterSection;
import com.cyvevex.dp4mobile.common.models.sections.group.Group;
import com.cyvevex.dp4mobile.common.models.sections.group.HeaderSection;
import com.cyvevex.dp4mobile.common.models.sections.group.ListSection;
import com.cyvevex.dp4mobile.common.models.sections.group.ModelSection;
import com.cyvevex.dp4mobile.common.models.sections.group.Section;
import com.cyvevex.dp4mobile.common.models.config.settings.ThemeStyle;
import com.cyvevex.dp4mobile.common.models.profile.Profile;
import com.cyvevex.dp4mobile.common.models.recipient.RecipientLine;
import com.cyvevex.dp4mobile.common.models.transaction.Transaction;
import com.cyvevex.dp4mobile.common.models.screen.field.AmountItem;
import com.cyvevex.dp4mobile.common.models.screen.field.ButtonItem;
import com.cyvevex.dp4mobile.common.models.screen.field.CardItem;
import com.cyvevex.dp4mobile.common.models.screen.field.FieldItem;
import com.cyvevex.dp4mobile.common.models.screen.field.FieldPair;
import com.cyvevex.dp4mobile.common.models.screen.field.FieldRowItem;
import com.cyvevex.dp4mobile.common.models.screen.field.GroupItem;
import com.cyvevex.dp4mobile.common.models.screen.field.ItemDescriptor;
import com.cyvevex.dp4mobile.common.models.screen.field.PairItem;
import com.cyvevex.dp4mobile.common.models.screen.field.ProgressItem;
import com.cyvevex.dp4mobile.common.models.screen.field.TextItem;
import com.cyvevex.dp4mobile.common.models.screen.field.TimestampItem;
import com.cyvevex.dp4mobile.common.utils.DigitUtils;
import com.cyvevex.dp4mobile.common.utils.SessionInfo;
import com.cyvevex.dp4mobile.common.utils.TextUtils2;
import sdk.core.display.detail.DisplayDetail;
import sdk.core.display.value.DisplayValue;
import sdk.core.display.value.ValuePair;
import sdk.core.token.data.model.TokenConfig;
import sdk.core.token.data.model.TransactionResult;
import strings.StringDecoder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Has no fields, so every builder works only from its arguments and the global singletons, and
 * each call returns a new ScreenModel.
 */
public final class ScreenBuilder {

    /**
     * Takes its element from the device-info section of the record set rather than from an
     * argument.
     */
    public static ScreenModel buildHomeScreen() {
        Element e = AppContext.getInstance().getRecords().getDeviceInfoSection();
        ScreenModel result = createBaseScreen(e);
        result.setSequence(26);
        // The field gets id 13 and width 40, and the device ID from ConfigManager is passed as its
        // last argument.
        result.addItem(new FieldItem(13,
                e.getField(StringDecoder.decode(4635)), 40, false, false, false,
                ConfigManager.getInstance().getDeviceInfo().getDeviceId()));
        // The primary button is built with 0 and true; the second button below uses 17, as the
        // other two-button screens in this class do.
        result.addField(new ButtonItem(e.getButton(StringDecoder.decode(4636)), 0, true));
        result.addField(new ButtonItem(e.getButton(StringDecoder.decode(4637)), 17));
        return result;
    }

    /**
     * The amount rows come from addAmountFields, with the element's store serving as the
     * Validator. That helper also sets the active flag and adds one of two primary buttons.
     */
    public static ScreenModel buildAccountDetail(ScanConfig element, TransactionResult detail) {
        ScreenModel result = createBaseScreen(element);
        result.setSequence(18);
        addAmountFields(result, detail, element, element.getStore());

        // The extra button built with 10 is offered only when the store reports itself editable.
        if (element.getStore().isEditable()) {
            result.addField(new ButtonItem(element.getButton(StringDecoder.decode(4638)), 10));
        }
        // The record-menu entry needs both conditions: it is left out in inline mode even if a
        // record menu exists. It carries the record set's badge and id 9.
        if (!ScreenFlags.isInlineMode() && ScreenFlags.hasRecordMenu()) {
            RecordSet records = AppContext.getInstance().getRecords();
            result.addItem(new ItemDescriptor(records.getOption(), 9, true, records.getBadge()));
        }
        return result;
    }
    /**
     * Adds no detail group; the summary helper sets the sequence and adds the text, the button
     * pair and the primary button.
     */
    public static ScreenModel buildEntryScreen(ClientConfig element) {
        ScreenModel result = createBaseScreen(element);
        addSummaryFields(element, result);
        return result;
    }
    /**
     * Because createWithDetails runs first, the detail group and any warning come before the
     * summary text and buttons.
     */
    public static ScreenModel buildEntryScreenWithDetails(ClientConfig element,
                                                          DisplayDetail detail) {
        ScreenModel result = createWithDetails(element, detail);
        addSummaryFields(element, result);
        return result;
    }
    /**
     * Gives a scanner screen with no items and no buttons. The element's retries value is passed
     * as the scan type.
     */
    public static ScreenModel buildSummaryScreen(ClientConfig element) {
        ScreenModel result = createEmptyScreen(element.getRetries());
        result.setSequence(38);
        // createEmptyScreen sets no summary, so it is copied here from the element.
        result.setSummary(element.getSummary());
        return result;
    }
    /**
     * Starts from the detail group of the given detail, then adds an optional user-ID field, a
     * primary button and a closing part that depends on the element's type.
     */
    public static ScreenModel buildTransferScreen(Element e, DisplayDetail detail) {
        ScreenModel result = createWithDetails(e, detail);
        result.setSequence(39);

        // The user-ID field has id 2, takes the session PIN length as its width and follows the
        // PIN-numeric flag.
        if (ScreenFlags.isUserIdShown()) {
            result.addItem(new FieldItem(2,
                    e.getField(StringDecoder.decode(4639)), SessionManager.getSession().getPinLength(),
                    ScreenFlags.isPinNumeric(), true));
        }
        result.addField(new ButtonItem(e.getButton(StringDecoder.decode(4640)), 0, true));

        // The back key is decoded once because two of the three branches below use it.
        String backKey = StringDecoder.decode(4641);
        // Only a DisplayConfig has a ready state. Any other element always gets the plain back
        // button, built with an explicit false.
        if (e instanceof DisplayConfig) {
            DisplayConfig r = (DisplayConfig) e;
            // When ready, a PairItem with two buttons, numbered 30 and 31, replaces the back
            // button. When not ready, an explanatory text and the back button are added instead.
            if (r.getReady()) {
                result.addItem(new PairItem(r.getButton(StringDecoder.decode(4642)),
                        30,
                        r.getButton(StringDecoder.decode(4643)),
                        31));
            } else {
                String key = StringDecoder.decode(4644);
                result.addItem(new TextItem(key, e.getText(key)));
                result.addField(new ButtonItem(r.getButton(backKey), 17));
            }
        } else {
            result.addField(new ButtonItem(e.getButton(backKey), 17, false));
        }
        return result;
    }
    /**
     * Builds the detail group, then optionally the formatted response and an amount row, then one
     * of two primary buttons and an optional label with a secondary button.
     */
    public static ScreenModel buildDetailsScreen(Element element, DisplayDetail detail,
                                                 TransactionResult transaction,
                                                 boolean showLabel, boolean interleave, String pattern,
                                                 int limit) {
        ScreenModel result = createWithDetails(element, detail);
        // createWithDetails leaves the screen inactive; this screen is always made active.
        result.setActive(true);
        result.setSequence(40);

        // The response and amount items are added only when there is a transaction and ByteStringUtils.isNullOrEmpty(response)
        // is false. The buttons below are added in either case.
        if (transaction != null && !ByteStringUtils.isNullOrEmpty(transaction.getResponse())) {
            // For example, with interleave false a response "12345678" reaches the StyledText
            // unchanged, whatever the pattern holds.
            String amount = transaction.getResponse();
            // The pattern is used only when interleave is true.
            if (interleave) {
                amount = TextUtils2.interleave(amount, pattern);
            }
            StyledText formatted = new StyledText(amount);
            // The layout comes from a style looked up by key on the element, so the element must
            // define that style.
            formatted.setLayout(element.getStyle(StringDecoder.decode(4645)).getLayout());

            // With accessibility enabled, the value item gets a third argument: the text of a
            // separate description entry.
            boolean accessible = AppContext.getInstance().getSettings().isAccessibilityEnabled();
            String key = StringDecoder.decode(4646);
            if (accessible) {
                TextContent description = element.getText(StringDecoder.decode(4647));
                result.addItem(new TextItem(key, formatted, description.getText()));
            } else {
                result.addItem(new TextItem(key, formatted));
            }
            // The amount row takes the caller's limit and the theme's highlight value.
            String amountKey = StringDecoder.decode(4648);
            result.addItem(new AmountItem(amountKey, element.getText(amountKey), limit,
                    AppContext.getInstance().getSettings().getTheme().getHighlight()));
        }
        // The accept-style button needs both signing and accept enabled; if either is off, the
        // other key is used.
        if (ScreenFlags.isSigningEnabled() && ScreenFlags.isAcceptEnabled()) {
            result.addField(new ButtonItem(element.getButton(StringDecoder.decode(4649)), 0, true));
        } else {
            result.addField(new ButtonItem(element.getButton(StringDecoder.decode(4650)), 0, true));
        }
        // With showLabel, a text and a second button built with 17 and false are added after the
        // primary button.
        if (showLabel) {
            String key = StringDecoder.decode(4651);
            result.addItem(new TextItem(key, element.getText(key)));
            result.addField(new ButtonItem(element.getButton(StringDecoder.decode(4652)),
                    17, false));
        }
        return result;
    }

    /**
     * Lists the active group's items as selectable entries and numbered headings, then adds one of
     * two primary buttons.
     */
    public static ScreenModel buildBalanceListScreen() {
        Group g = AppContext.getInstance().getGroup();
        ScreenModel result = createBaseScreen(g);
        result.setSequence(21);

        List<Object> items = g.getItems();
        boolean showAll = ConfigManager.getInstance().isShowAll();
        // Each entry kind keeps its own counter, and the id is that counter plus an offset: 1000
        // for model sections, 2000 for account sections and 3000 for document sections. For
        // example, the second account section gets 2001.
        int heading = 1, m = 0, k = 0, c = 0;

        for (int i = 0; i < items.size(); ++i) {
            Object o = items.get(i);
            if (o instanceof ModelSection) {
                ModelSection ms = (ModelSection) o;
                // A model section is listed when it is not hidden for the group's active index, or
                // when show-all is set.
                if (!ScreenFlags.isSectionHidden(ms, g.getActiveIndex()) || showAll) {
                    result.addItem(new ItemDescriptor(ms.getOption(), m + 1000));
                }
                // m grows even for hidden sections, so ids follow a section's position among all
                // model sections. For example, if the first is hidden, the second still gets 1001.
                ++m;
            } else if (o instanceof SectionHolder) {
                // Headings use the decoded prefix plus a running number starting at 1, so the
                // first two headings get keys ending in 1 and 2.
                result.addItem(new TextItem(StringDecoder.decode(4653) + heading, ((SectionHolder) o).getText()));
                ++heading;
            } else if (o instanceof AccountSection) {
                AccountSection as = (AccountSection) o;
                result.addItem(new ItemDescriptor(as.getOption(), k + 2000));
                ++k;
            } else if (o instanceof DocumentSection) {
                DocumentSection bs = (DocumentSection) o;
                result.addItem(new ItemDescriptor(bs.getOption(), c + 3000));
                ++c;
            }
        }
        // The first button key is used only when the screen is not embedded and either
        // multi-account is off or there is at most one account. Otherwise the second key is used.
        if (!ScreenFlags.isEmbedded() &&
                (!ScreenFlags.isMultiAccount() || ScreenFlags.getAccountCount() <= 1)) {
            result.addField(new ButtonItem(g.getButton(StringDecoder.decode(4654)), 0, true));
        } else {
            result.addField(new ButtonItem(g.getButton(StringDecoder.decode(4655)), 0, true));
        }
        return result;
    }
    /**
     * A scanner screen whose scan type is the screen id of the config section's primary options.
     */
    public static ScreenModel buildCardScreen(Section s) {
        ConfigSection g = s.getConfigSection();
        ScreenModel result = createEmptyScreen(g.getPrimaryOptions().getScreenId());
        result.setSequence(16);
        // addSimpleFooter copies the summary and adds a button only in generate mode, so outside
        // generate mode this screen has no buttons.
        addSimpleFooter(result, g);
        return result;
    }
    /**
     * Adds the PIN fields from the header section and then picks one of three primary buttons.
     */
    public static ScreenModel buildConfirmScreen(Section s) {
        ConfigSection g = s.getConfigSection();
        HeaderSection h = s.getHeaderSection();
        ScreenModel result = createBaseScreen(g);
        result.setSequence(30);

        SessionInfo session = SessionManager.getSession();
        // addOptionalField is called directly, so unlike the form screens the PIN-skipped flag is
        // not checked here.
        addOptionalField(result, h, session.isPinRequired(), session.getPinLength());

        // The generate and non-generate keys are chosen between only when no name is required, the
        // comment field is off and the primary options are not prefilled. If any of these holds,
        // the third key is used.
        if (!g.isNameRequired() && !ScreenFlags.isCommentFieldEnabled() &&
                !g.getPrimaryOptions().isPrefilled()) {
            if (ScreenFlags.isGenerateMode()) {
                result.addField(new ButtonItem(g.getButton(StringDecoder.decode(4656)), 0, true));
            } else {
                result.addField(new ButtonItem(g.getButton(StringDecoder.decode(4657)), 0, true));
            }
        } else {
            result.addField(new ButtonItem(g.getButton(StringDecoder.decode(4658)), 0, true));
        }
        // Every path ends with the same second button, built with 17.
        result.addField(new ButtonItem(g.getButton(StringDecoder.decode(4659)), 17));
        return result;
    }
    /**
     * Builds an entry form for serial, name, response, PIN, extra, comment and challenge. Each
     * field is shown empty, shown with the caller's value, or left out.
     */
    public static ScreenModel buildFormScreen(Section s, String serial, String response, String name,
                                              String comment, String extra, String challenge, boolean v) {
        ConfigSection g = s.getConfigSection();
        Element h = s.getHeaderSection();
        ScreenModel result = createBaseScreen(g);
        result.setSequence(15);

        // When show is true, fields that already have a value are still shown, filled with that
        // value. When it is false, they are left out.
        boolean show = g.getPrimaryOptions().isPrefilled();
        // When show-all is off, hidden is true, so every empty flag below is true and every field
        // takes its blank form, whatever values were passed.
        boolean hidden = !ConfigManager.getInstance().isShowAll();

        // A value counts as empty when ByteStringUtils.isNullOrEmpty holds, or when hidden is set.
        boolean emptySerial = hidden || ByteStringUtils.isNullOrEmpty(serial);
        boolean emptyName = hidden || ByteStringUtils.isNullOrEmpty(name);
        boolean emptyResponse = hidden || ByteStringUtils.isNullOrEmpty(response);
        boolean emptyExtra = hidden || ByteStringUtils.isNullOrEmpty(extra);
        boolean emptyComment = hidden || ByteStringUtils.isNullOrEmpty(comment);
        boolean emptyChallenge = hidden || ByteStringUtils.isNullOrEmpty(challenge);

        SessionInfo session = SessionManager.getSession();

        String serialKey = StringDecoder.decode(4660);
        // With an empty serial, a known session serial is shown without its first three
        // characters. For example, "ABC1234567" becomes "1234567". The session serial must then be
        // at least three characters long.
        if (emptySerial) {
            // When the serial is unknown, the caller's serial is passed on, which may be null or
            // empty.
            String value = !session.isSerialUnknown() ? session.getSerialNumber().substring(3) : serial;
            result.addItem(new FieldItem(9,
                    g.getField(serialKey), 7, false, false,
                    !session.isSerialUnknown(), value));
        } else if (show) {
            // For a prefilled serial longer than 7 characters the width grows to 10. For example,
            // "12345678" gets 10 and "1234567" keeps 7.
            int width = serial.length() > 7 ? 10 : 7;
            result.addItem(new FieldItem(9,
                    g.getField(serialKey), width, false, false,
                    true, serial));
        }
        // The name field exists only when the config section requires a name. Its blank form has
        // no value argument.
        if (g.isNameRequired()) {
            String key = StringDecoder.decode(4661);
            if (emptyName) {
                result.addItem(new FieldItem(5,
                        g.getField(key), 40, false, false));
            } else if (show) {
                result.addItem(new FieldItem(5,
                        g.getField(key), 40, false, false,
                        false, name));
            }
        }
        String responseKey = StringDecoder.decode(4662);
        // The response field's width comes from ScreenFlags. The numeric argument is the inverse
        // of the session's alphanumeric flag.
        if (emptyResponse) {
            result.addItem(new FieldItem(3,
                    g.getField(responseKey), ScreenFlags.getResponseLength(), !session.isAlphanumeric(), false));
        } else if (show) {
            result.addItem(new FieldItem(3,
                    g.getField(responseKey), ScreenFlags.getResponseLength(), !session.isAlphanumeric(), false,
                    false, response));
        }

        // addOptionalRow adds nothing when the session needs no PIN or PIN entry is skipped.
        addOptionalRow(result, h, session.isPinRequired(), session.getPinLength());

        // The extra field, with id 8 and width 91, appears only when the primary options declare
        // it.
        if (g.getPrimaryOptions().hasExtraField()) {
            String key = StringDecoder.decode(4663);
            if (emptyExtra) {
                result.addItem(new FieldItem(8,
                        g.getField(key), 91, !session.isAlphanumeric(), false));
            } else if (show) {
                result.addItem(new FieldItem(8,
                        g.getField(key), 91, !session.isAlphanumeric(), false,
                        false, extra));
            }
        }
        // The comment field takes its definition from the header section, not from the config
        // section.
        if (ScreenFlags.isCommentFieldEnabled()) {
            String key = StringDecoder.decode(4664);
            if (emptyComment) {
                result.addItem(new FieldItem(4,
                        h.getField(key), 40, false, false));
            } else if (show || !v) {
                result.addItem(new FieldItem(4,
                        h.getField(key), 40, false, false,
                        false, comment));
            }
        }
        // The challenge field needs both challenge entry and challenge enabled. Its width is the
        // first entry of the field lengths for the details section's token index, so that array
        // must not be empty.
        if (ScreenFlags.isChallengeEntryEnabled() && ScreenFlags.isChallengeEnabled()) {
            ListSection d = s.getDetails();
            String key = StringDecoder.decode(4665);
            if (emptyChallenge) {
                result.addItem(new FieldItem(11,
                        d.getField(key), session.getFieldLengths(d.getTokenIndex()).getLengths()[0],
                        false, false));
            } else if (show) {
                result.addItem(new FieldItem(11,
                        d.getField(key), session.getFieldLengths(d.getTokenIndex()).getLengths()[0],
                        false, false,
                        false, challenge));
            }
        }
        // addFooterButtons adds the generate or normal primary button, then the second button
        // built with 17.
        addFooterButtons(result, g);
        return result;
    }
    /**
     * Adds PIN fields based on the current session, followed by a primary button and a second
     * button built with 17.
     */
    public static ScreenModel buildPinScreen(HeaderSection section) {
        ScreenModel result = createBaseScreen(section);
        result.setSequence(28);

        SessionInfo session = SessionManager.getSession();
        // If the session needs no PIN, addOptionalField adds nothing and only the two buttons
        // remain.
        addOptionalField(result, section, session.isPinRequired(), session.getPinLength());
        result.addField(new ButtonItem(section.getButton(StringDecoder.decode(4666)), 0, true));
        result.addField(new ButtonItem(section.getButton(StringDecoder.decode(4667)), 17));
        return result;
    }
    /**
     * Passing all nulls makes the serial field fall back to the session serial and leaves every
     * other field without a value.
     */
    public static ScreenModel buildDefaultScreen(Section s) {
        return buildFieldScreen(s, null, null, null, null, null);
    }
    /**
     * Unlike buildFormScreen, every field that is configured is always shown, filled with whatever
     * value the caller passed.
     */
    public static ScreenModel buildFieldScreen(Section s, String serial, String response, String extra,
                                               String comment, String challenge) {
        ConfigSection g = s.getConfigSection();
        Element h = s.getHeaderSection();
        ScreenModel result = createBaseScreen(g);
        result.setSequence(9);

        SessionInfo session = SessionManager.getSession();
        String value;
        // The serial value is the caller's serial if it is not empty, then the session serial if
        // it is known, and otherwise null.
        if (!ByteStringUtils.isNullOrEmpty(serial)) {
            value = serial;
        } else if (!session.isSerialUnknown()) {
            value = session.getSerialNumber();
            // The session serial loses its first three characters unless the long-serial option is
            // set. For example, "ABC1234567" is shown as "1234567" in short mode and whole in long
            // mode.
            if (!g.getPrimaryOptions().isLongSerial()) {
                value = value.substring(3);
            }
        } else {
            value = null;
        }

        boolean longSerial = g.getPrimaryOptions().isLongSerial();
        String serialKey = StringDecoder.decode(4668);
        // Long mode uses width 10 with the fourth argument false; short mode uses width 7 with it
        // true. The sixth argument is true whenever the session serial is known.
        result.addItem(longSerial
                ? new FieldItem(9, g.getField(serialKey), 10, false, false, !session.isSerialUnknown(), value)
                : new FieldItem(9, g.getField(serialKey), 7, true, false, !session.isSerialUnknown(), value));

        // The response field is always added, with a width from ScreenFlags and the caller's
        // response, which may be null.
        int width = ScreenFlags.getResponseLength();
        result.addItem(new FieldItem(3,
                g.getField(StringDecoder.decode(4669)), width, !session.isAlphanumeric(), false,
                false, response));

        addOptionalRow(result, h, session.isPinRequired(), session.getPinLength());

        // The extra field has width 91 and is added only when the primary options declare it.
        if (g.getPrimaryOptions().hasExtraField()) {
            result.addItem(new FieldItem(8,
                    g.getField(StringDecoder.decode(4670)), 91, !session.isAlphanumeric(), false,
                    false, extra));
        }
        // The comment field is taken from the header section h; the config section g is used for
        // the other fields.
        if (ScreenFlags.isCommentFieldEnabled())
            result.addItem(new FieldItem(4,
                    h.getField(StringDecoder.decode(4671)), 40, false,
                    false, false, comment));

        // The challenge width is the first field length for the details section's token index, so
        // the session must return a non-empty lengths array.
        if (ScreenFlags.isChallengeEntryEnabled() && ScreenFlags.isChallengeEnabled()) {
            ListSection d = s.getDetails();
            result.addItem(new FieldItem(11,
                    d.getField(StringDecoder.decode(4672)),
                    session.getFieldLengths(d.getTokenIndex()).getLengths()[0],
                    false, false,
                    false, challenge));
        }
        addFooterButtons(result, g);
        return result;
    }
    /**
     * The same as buildCardScreen except that the scan type comes from the secondary options'
     * screen id.
     */
    public static ScreenModel buildSelectionScreen(Section s) {
        ConfigSection g = s.getConfigSection();
        ScreenModel result = createEmptyScreen(g.getSecondaryOptions().getScreenId());
        result.setSequence(11);
        addSimpleFooter(result, g);
        return result;
    }
    /**
     * With all three flags true and no values, each field appears empty exactly when the config
     * section supports it.
     */
    public static ScreenModel buildBasicScreen(ConfigSection g) {
        return buildOptionsScreen(g, true, true, true, null, null, null);
    }
    /**
     * Each field needs both the secondary-options or name capability of the config section and the
     * matching caller flag. For example, showSignature true with no signature field in the config
     * adds nothing.
     */
    public static ScreenModel buildOptionsScreen(ConfigSection g, boolean showCertificate, boolean showSignature, boolean showName, String certificate, String signature, String name) {
        ScreenModel result = createBaseScreen(g);
        result.setSequence(10);

        if (g.getSecondaryOptions().hasCertificateField() && showCertificate) {
            result.addItem(new FieldItem(7,
                    g.getField(StringDecoder.decode(4673)), 40, false, false,
                    false, certificate));
        }
        if (g.getSecondaryOptions().hasSignatureField() && showSignature) {
            result.addItem(new FieldItem(6,
                    g.getField(StringDecoder.decode(4674)), 40, false, false,
                    false, signature));
        }
        if (g.isNameRequired() && showName) {
            result.addItem(new FieldItem(5,
                    g.getField(StringDecoder.decode(4675)), 40, false, false,
                    false, name));
        }
        addFooterButtons(result, g);
        return result;
    }
    /**
     * Unlike buildPinScreen, the PIN requirement and length come from the caller instead of the
     * session.
     */
    public static ScreenModel buildPinActionScreen(HeaderSection section, String comment,
                                                   boolean pinRequired, int pinLength) {
        ScreenModel result = createBaseScreen(section);
        result.setSequence(29);

        addOptionalField(result, section, pinRequired, pinLength);

        // The comment button needs both comments enabled for the group and a comment for which
        // ByteStringUtils.isNullOrEmpty is false. Otherwise generate mode chooses between the other two buttons.
        if (AppContext.getInstance().getGroup().isCommentEnabled() && !ByteStringUtils.isNullOrEmpty(comment)) {
            // The comment key takes precedence over both the generate and the normal key.
            result.addField(new ButtonItem(section.getButton(StringDecoder.decode(4676)), 0, true));
        } else if (ScreenFlags.isGenerateMode()) {
            result.addField(new ButtonItem(section.getButton(StringDecoder.decode(4677)), 0, true));
        } else {
            result.addField(new ButtonItem(section.getButton(StringDecoder.decode(4678)), 0, true));
        }
        // The second button, built with 17, is added in every case.
        result.addField(new ButtonItem(section.getButton(StringDecoder.decode(4679)), 17));
        return result;
    }
    /**
     * Adds the PIN row using the caller's requirement and length, an optional comment field from
     * the header section, then the standard footer buttons.
     */
    public static ScreenModel buildActivationScreen(Section s, String comment, boolean pinRequired, int pinLength, boolean showComment) {
        ConfigSection g = s.getConfigSection();
        Element b = s.getHeaderSection();
        ScreenModel result = createBaseScreen(g);
        result.setSequence(12);

        // addOptionalRow still checks the PIN-skipped flag, so pinRequired true may still add no
        // field.
        addOptionalRow(result, b, pinRequired, pinLength);

        // The comment field needs both the group setting and showComment.
        if (AppContext.getInstance().getGroup().isCommentEnabled() && showComment)
            result.addItem(new FieldItem(4,
                    b.getField(StringDecoder.decode(4680)), 40, false, false,
                    false, comment));
        addFooterButtons(result, g);
        return result;
    }
    /**
     * Shows a timestamp that lies the configured number of seconds from now, plus a primary button
     * and a second button built with 17.
     */
    public static ScreenModel buildTimeoutScreen() {
        Element d = AppContext.getInstance().getRecords().getTimeoutSection();
        ScreenModel result = createBaseScreen(d);
        result.setSequence(22);

        // The multiplication uses a long literal, so the seconds are widened before multiplying
        // and large timeouts cannot overflow int. For example, 300 seconds gives now plus 300000
        // ms.
        long expiry = System.currentTimeMillis() +
                ConfigManager.getInstance().getTimeoutSeconds() * 1000L;
        result.addItem(new TimestampItem(d.getText(StringDecoder.decode(4681)), expiry));
        result.addField(new ButtonItem(d.getButton(StringDecoder.decode(4682)), 0, true));
        result.addField(new ButtonItem(d.getButton(StringDecoder.decode(4683)), 17));
        return result;
    }

    /**
     * Lists the visible lines of a transaction as styled texts, after an optional user-ID field,
     * then adds a primary button and either a button pair or a back button.
     */
    public static ScreenModel buildRecipientListScreen(DisplayConfig d, Transaction rs) {
        SessionInfo session = SessionManager.getSession();
        ScreenModel result = createBaseScreen(d);
        result.setSequence(8);

        if (ScreenFlags.isUserIdShown())
            result.addItem(new FieldItem(2,
                    d.getField(StringDecoder.decode(4684)), session.getPinLength(), ScreenFlags.isPinNumeric(), true));

        for (int i = 0; i < rs.getLines().size(); ++i) {
            // Each entry of the transaction's lines is cast to RecipientLine, so any other type
            // there throws ClassCastException.
            RecipientLine r = (RecipientLine) rs.getLines().get(i);
            if (!r.isHidden()) {
                // The layout comes from the base style of a style entry, and the line's own text
                // style, colour and size are set on it before it is attached.
                LayoutStyle l2 = d.getStyle(StringDecoder.decode(4685));
                StyledText value = new StyledText(r.getText());
                Layout l = l2.getBaseStyle().getLayout();
                l.setTextStyle(r.getTextStyle());
                l.setTextColor(r.getTextColor());
                l.setTextSize(r.getTextSize());
                value.setLayout(l);
                // The text items are added with a null key.
                result.addItem(new TextItem(null, value));
            }
        }
        result.addField(new ButtonItem(d.getButton(StringDecoder.decode(4686)), 0, true));
        // When the display config is ready, the PairItem with buttons 30 and 31 stands in for the
        // back button.
        if (d.getReady()) {
            result.addItem(new PairItem(d.getButton(StringDecoder.decode(4687)),
                    30,
                    d.getButton(StringDecoder.decode(4688)),
                    31));
        } else {
            result.addField(new ButtonItem(d.getButton(StringDecoder.decode(4689)), 17));
        }
        return result;
    }
    /**
     * Unlike the other screens with a user-ID field, this one adds it without checking
     * ScreenFlags.isUserIdShown.
     */
    public static ScreenModel buildConfirmationScreen(DisplayConfig d) {
        SessionInfo session = SessionManager.getSession();
        ScreenModel result = createBaseScreen(d);
        result.setSequence(7);

        result.addItem(new FieldItem(2,
                d.getField(StringDecoder.decode(4690)), session.getPinLength(), ScreenFlags.isPinNumeric(), true));
        result.addField(new ButtonItem(d.getButton(StringDecoder.decode(4691)), 0, true));
        result.addField(new ButtonItem(d.getButton(StringDecoder.decode(4692)), 17));
        return result;
    }
    /**
     * Adds one option per transaction, named after the transaction and styled from one shared
     * style entry, followed by a primary button and a button built with 23.
     */
    public static ScreenModel buildMultiItemScreen(DisplayConfig d, List<Transaction> rs) {
        ScreenModel result = createBaseScreen(d);
        result.setSequence(13);

        LayoutStyle l2 = d.getStyle(StringDecoder.decode(4693));
        for (int i = 0; i < rs.size(); ++i) {
            Option item = new Option(rs.get(i).getName());
            item.setLayout(l2.getLayout());
            // Ids run from 200 by list position, so the third transaction gets 202.
            result.addItem(new ItemDescriptor(item, i + 200));
        }
        result.addField(new ButtonItem(d.getButton(StringDecoder.decode(4694)), 0, true));
        result.addField(new ButtonItem(d.getButton(StringDecoder.decode(4695)), 23, true));
        return result;
    }

    /**
     * Uses addAmountFields with the display config's own validator, then adds a button built with
     * 10.
     */
    public static ScreenModel buildAuthScreen(DisplayConfig d, TransactionResult detail) {
        ScreenModel result = createBaseScreen(d);
        result.setSequence(20);

        addAmountFields(result, detail, d, d.getValidator());
        result.addField(new ButtonItem(d.getButton(StringDecoder.decode(4696)), 10));
        return result;
    }

    /**
     * Adds an optional user-ID field, an optional challenge field, a primary button and a second
     * button built with 17.
     */
    public static ScreenModel buildStartScreen() {
        SessionInfo session = SessionManager.getSession();
        Element d = AppContext.getInstance().getRecords().getStartSection();
        ScreenModel result = createBaseScreen(d);
        result.setSequence(19);

        if (ScreenFlags.isUserIdShown())
            result.addItem(new FieldItem(2,
                    d.getField(StringDecoder.decode(4697)), session.getPinLength(), ScreenFlags.isPinNumeric(), true));
        if (ScreenFlags.isChallengeEnabled()) {
            // The challenge width comes from the first model of the active group, which must exist
            // and be a ModelSection for the cast to work.
            int tokenIndex = ((ModelSection) AppContext.getInstance().getGroup()
                    .getModels().get(0)).getDetails().getTokenIndex();
            TokenConfig.FieldLengths tokens =
                    SessionManager.getSession().getFieldLengths(tokenIndex);
            // Only the first field length is used as the challenge field's width.
            result.addItem(new FieldItem(11,
                    d.getField(StringDecoder.decode(4698)), tokens.getLengths()[0],
                    false, false));
        }
        result.addField(new ButtonItem(d.getButton(StringDecoder.decode(4699)), 0, true));
        result.addField(new ButtonItem(d.getButton(StringDecoder.decode(4700)), 17));
        return result;
    }

    /**
     * Every non-scanner screen starts here. It copies the element's title and summary and applies
     * the current theme.
     */
    private static ScreenModel createBaseScreen(Element element) {
        ScreenModel result = new ScreenModel();
        result.setTitle(element.getTitle());
        result.setSummary(element.getSummary());

        // The same eight theme values are copied in createEmptyScreen, so a change to one list
        // must be made to the other.
        ThemeStyle theme = AppContext.getInstance().getSettings().getTheme();
        result.setHeaderColor(theme.getBackground());
        result.setBackgroundFill(theme.getBorder());
        result.setTitleColor(theme.getForeground());
        result.setBackground(theme.getName());
        result.setTitleLayout(theme.getIcon());
        result.setButtonLayout(theme.getHoverIcon());
        result.setFieldLayout(theme.getSelectedIcon());
        result.setBackgroundStyle(theme.getDisabledIcon());
        // Screens start inactive. Builders that need an active screen set it themselves
        // afterwards, as buildDetailsScreen and addAmountFields do.
        result.setActive(false);

        // The caption is set only on platforms that support it. Elsewhere the icon stays unset.
        if (Platform.hasCaptionSupport())
            result.setNotificationIcon(theme.getCaption());
        return result;
    }

    /**
     * Shared by the form, field, options, activation and limit screens: one of two primary keys
     * depending on generate mode, then the second button built with 17.
     */
    private static void addFooterButtons(ScreenModel result, Element element) {
        if (ScreenFlags.isGenerateMode()) {
            result.addField(new ButtonItem(element.getButton(StringDecoder.decode(4701)), 0, true));
        } else {
            result.addField(new ButtonItem(element.getButton(StringDecoder.decode(4702)), 0, true));
        }
        result.addField(new ButtonItem(element.getButton(StringDecoder.decode(4703)), 17));
    }

    /**
     * Unlike createBaseScreen, this sets no title, summary, active flag or notification icon. It
     * marks the screen a scanner of the given scan type instead, and callers set the summary
     * themselves.
     */
    public static ScreenModel createEmptyScreen(int scanType) {
        ScreenModel result = new ScreenModel();
        result.setScanner(true);
        result.setScanType(scanType);

        // The same theme values as createBaseScreen are copied here, so scanner screens and normal
        // screens share colours and layouts.
        ThemeStyle theme = AppContext.getInstance().getSettings().getTheme();
        result.setHeaderColor(theme.getBackground());
        result.setBackgroundFill(theme.getBorder());
        result.setTitleColor(theme.getForeground());
        result.setBackground(theme.getName());
        result.setTitleLayout(theme.getIcon());
        result.setButtonLayout(theme.getHoverIcon());
        result.setFieldLayout(theme.getSelectedIcon());
        result.setBackgroundStyle(theme.getDisabledIcon());
        return result;
    }

    /**
     * Adds the PIN field with id 2, and when confirmation is required, a second field with id 14
     * of the same length.
     */
    private static void addOptionalField(
            ScreenModel result, Element element,
            boolean pinRequired, int pinLength) {
        if (!pinRequired)
            return;
        // The last two arguments are the confirmation flag and its inverse, so exactly one of them
        // is true.
        result.addItem(new FieldItem(2,
                element.getField(StringDecoder.decode(4704)), pinLength, ScreenFlags.isPinNumeric(),
                ScreenFlags.isPinConfirmationRequired(), !ScreenFlags.isPinConfirmationRequired()));
        // The confirmation field reads the flag again, so it appears exactly when the first field
        // was built with confirmation true.
        if (ScreenFlags.isPinConfirmationRequired())
            result.addItem(new FieldItem(14,
                    element.getField(StringDecoder.decode(4705)), pinLength, ScreenFlags.isPinNumeric(), true));
    }
    /**
     * Builds a base screen and adds at most two items: a group holding the detail label and any
     * key-value pairs, and a warning text.
     */
    private static ScreenModel createWithDetails(Element element, DisplayDetail detail) {
        ScreenModel result = createBaseScreen(element);
        result.setActive(false);

        // With no content, no group item is added, though a warning may still be added below.
        if (detail.hasContent()) {
            List<FieldPair> pairs = new ArrayList<>();
            StyledText label;

            // Type 2 formats the header alone. Type 0 formats the message and one pair per entry.
            // Any other type formats the message and appends the detail's value text.
            if (detail.getType() == 2) {
                label = DetailFormatter.format(detail.getHeader(),
                        element.getStyle(StringDecoder.decode(4706)));
            } else if (detail.getType() == 0) {
                label = DetailFormatter.format(detail.getMessage(),
                        element.getStyle(StringDecoder.decode(4707)));
                LayoutStyle labelLayout = element.getStyle(StringDecoder.decode(4708));
                LayoutStyle valueLayout = element.getStyle(StringDecoder.decode(4709));
                // Each pair's key and value are cast to DisplayValue and formatted with separate
                // label and value styles. For example, three pairs give three FieldPairs in the
                // same order.
                for (int i = 0; i < detail.getPairs().length; ++i) {
                    ValuePair pair = detail.getPairs()[i];
                    StyledText l = DetailFormatter.format((DisplayValue) pair.getKey(), labelLayout);
                    StyledText v = DetailFormatter.format((DisplayValue) pair.getValue(), valueLayout);
                    pairs.add(new FieldPair(l, v));
                }
            } else {
                // The other types use the same style key as type 2.
                LayoutStyle l = element.getStyle(StringDecoder.decode(4706));
                label = DetailFormatter.format(detail.getMessage(), l);
                DisplayValue info = detail.getValue();
                // The label text becomes the message text, a decoded separator and the value's
                // text joined in that order.
                String value = (label.getText() + StringDecoder.decode(4710)
                        + info.getText());
                label.setText(value);
            }
            // For types other than 0 the pair list stays empty, so the group carries only its
            // label.
            result.addItem(new GroupItem(new TextItem(null, label), pairs));
        }
        // The warning is checked apart from hasContent and uses the element's text for a fixed
        // key.
        if (detail.hasWarning()) {
            String key = StringDecoder.decode(4711);
            result.addItem(new TextItem(key, element.getText(key)));
        }
        return result;
    }
    /**
     * Used by the form, field and activation screens in place of addOptionalField so that they
     * respect the PIN-skipped flag.
     */
    private static void addOptionalRow(
            ScreenModel result, Element element,
            boolean pinRequired, int pinLength) {
        // When PIN entry is skipped, no PIN field is added even if pinRequired is true. The
        // pinRequired check in addOptionalField is then always true on this path.
        if (!pinRequired || ScreenFlags.isPinSkipped())
            return;
        addOptionalField(result, element, pinRequired, pinLength);
    }
    /**
     * Fills three placeholders in a summary text, then adds that text, a button pair and a primary
     * button. It also sets the sequence, since its callers do not.
     */
    private static ScreenModel addSummaryFields(ClientConfig d, ScreenModel result) {
        String key = StringDecoder.decode(4712);
        // The placeholders are replaced in the result of copy(), not in the text object held by
        // the element.
        StyledText label = d.getText(key).copy();

        // Fill the placeholders of the summary text
        String content = label.getText();
        // Each replacement reads the text left by the one before it: first the device ID, then the
        // version, then the region from the config.
        label.setText(TextUtils2.replaceAll(content,
                StringDecoder.decode(4713),
                ConfigManager.getInstance().getDeviceInfo().getDeviceId()));
        content = label.getText();
        label.setText(TextUtils2.replaceAll(content,
                StringDecoder.decode(4714),
                ConfigManager.getInstance().getDeviceInfo().getVersion()));
        content = label.getText();
        label.setText(TextUtils2.replaceAll(content,
                StringDecoder.decode(4715), d.getRegion()));

        result.addItem(new TextItem(key, label));
        // Both callers rely on this for the sequence number 46; the returned screen is the same
        // object that was passed in.
        result.setSequence(46);
        // The two buttons are passed with 30 and 31, the same numbers used for the ready pair
        // elsewhere in this class.
        result.addItem(new PairItem(d.getButton(StringDecoder.decode(4716)),
                30,
                d.getButton(StringDecoder.decode(4717)),
                31));
        result.addField(new ButtonItem(d.getButton(StringDecoder.decode(4718)), 0, true));
        return result;
    }

    /**
     * Adds the response caption and value, an optional second response, an optional serial, an
     * amount-limit row and one of two primary buttons. The validator supplies the active flag,
     * grouping patterns and limit.
     */
    private static void addAmountFields(
            ScreenModel result, TransactionResult transaction,
            Element element, Validator p) {
        result.setActive(p.isActive());
        String txKey = StringDecoder.decode(4719);
        // Each value is preceded by a caption text, and its style is looked up with the same key
        // as the caption.
        result.addItem(new TextItem(txKey, element.getText(txKey)));

        LayoutStyle l2 = element.getStyle(txKey);
        TextItem item;

        // Unlike the second response, the first one is always added, and it is interleaved with
        // the transaction pattern when grouping is on.
        String tx = transaction.getResponse();
        if (p.isTxGrouped()) {
            tx = TextUtils2.interleave(tx, p.getTxGroupPattern());
        }
        StyledText value = new StyledText(tx);
        value.setLayout(l2.getLayout());

        boolean accessible = AppContext.getInstance().getSettings().isAccessibilityEnabled();
        String amountKey = StringDecoder.decode(4720);
        // With accessibility on, the value item also gets the text of a separate description entry
        // as a third argument.
        if (accessible) {
            TextContent label = element.getText(StringDecoder.decode(4721));
            item = new TextItem(amountKey, value, label.getText());
        } else {
            item = new TextItem(amountKey, value);
        }
        result.addItem(item);

        String rx = transaction.getSecondResponse();
        // The second response section, with its caption, value and grouping, is added only when
        // ByteStringUtils.isNullOrEmpty(rx) is false.
        if (!ByteStringUtils.isNullOrEmpty(rx)) {
            String rxKey = StringDecoder.decode(4722);
            result.addItem(new TextItem(rxKey, element.getText(rxKey)));

            LayoutStyle l3 = element.getStyle(rxKey);
            // The second response has its own grouping flag and pattern, apart from those of the
            // first.
            if (p.isRxGrouped()) {
                rx = TextUtils2.interleave(rx, p.getRxGroupPattern());
            }
            StyledText value2 = new StyledText(rx);
            value2.setLayout(l3.getLayout());

            boolean accessible2 = AppContext.getInstance().getSettings().isAccessibilityEnabled();
            String rxAmountKey = StringDecoder.decode(4723);
            if (accessible2) {
                TextContent label = element.getText(StringDecoder.decode(4724));
                item = new TextItem(rxAmountKey, value2, label.getText());
            } else {
                item = new TextItem(rxAmountKey, value2);
            }
            result.addItem(item);
        }
        // When the validator asks for it, the session serial number is shown in full, with its own
        // caption and style.
        if (p.isSerialShown()) {
            String caption = SessionManager.getSession().getSerialNumber();

            String accountKey = StringDecoder.decode(4725);
            result.addItem(new TextItem(accountKey, element.getText(accountKey)));
            LayoutStyle l = element.getStyle(accountKey);

            StyledText v = new StyledText(caption);
            v.setLayout(l.getLayout());

            boolean accessible3 = AppContext.getInstance().getSettings().isAccessibilityEnabled();
            String rxAccountKey = StringDecoder.decode(4726);
            if (accessible3) {
                TextContent label = element.getText(StringDecoder.decode(4727));
                item = new TextItem(rxAccountKey, v, label.getText());
            } else {
                item = new TextItem(rxAccountKey, v);
            }
            result.addItem(item);
        }
        String limitKey = StringDecoder.decode(4728);
        // The limit row takes the validator's amount limit and the theme's highlight value.
        result.addItem(new AmountItem(limitKey, element.getText(limitKey), p.getAmountLimit(),
                AppContext.getInstance().getSettings().getTheme().getHighlight()));

        // The first key needs signing and accept enabled, multi-account off and no default
        // favorite. If any of these fails, the second key is used.
        if (ScreenFlags.isSigningEnabled() && ScreenFlags.isAcceptEnabled()
                && !ScreenFlags.isMultiAccount()
                && !ScreenFlags.hasDefaultFavorite()) {
            result.addField(new ButtonItem(element.getButton(StringDecoder.decode(4729)), 0, true));
        } else {
            result.addField(new ButtonItem(element.getButton(StringDecoder.decode(4730)), 0, true));
        }
    }
    /**
     * Shared by the card, selection, payment, refund and receipt scanner screens. Outside generate
     * mode it adds no button at all.
     */
    private static void addSimpleFooter(ScreenModel result, Element element) {
        result.setSummary(element.getSummary());
        if (ScreenFlags.isGenerateMode()) {
            result.addField(new ButtonItem(element.getButton(StringDecoder.decode(4731)), 0, true));
        }
    }

    /**
     * Lists the result bucket's entries by type, adds the record menu, may lock the screen, then
     * adds one of two primary buttons and a button built with 23.
     */
    public static ScreenModel buildHistoryScreen() {
        ResultBucket b = AppContext.getInstance().getResults();
        ScreenModel sm = createBaseScreen(b);
        sm.setSequence(1);
        List<Object> items = b.getItems();
        int n = 1;
        // Ids built from i use the position in the whole list, not a per-type counter. For
        // example, a scan config at index 4 gets 104 and a document section at index 4 would get
        // 604.
        for (int i = 0; i < items.size(); i++) {
            Object o = items.get(i);
            if (o instanceof ScanConfig) {
                ScanConfig d = (ScanConfig) o;
                if (!ScreenFlags.isScanVisible(d)) {
                    continue;
                }
                // Only scan configs of depth 2 or 0 are listed, and only after they pass the
                // visibility check.
                if (d.getDepth() != 2 &&
                        d.getDepth() != 0) {
                    continue;
                }
                Option option = d.getOption();
                sm.addItem(new ItemDescriptor(option, i + 100));
            } else if (o instanceof DisplayConfig) {
                DisplayConfig d = (DisplayConfig) o;
                if (ScreenFlags.isDisplayVisible(d)) {
                    // Every visible display config gets the same fixed id, 8, whatever its
                    // position.
                    ItemDescriptor desc = new ItemDescriptor(d.getOption(), 8);
                    sm.addItem(desc);
                }
            } else if (o instanceof ClientConfig && ScreenFlags.isClientEntryEnabled()) {
                ItemDescriptor desc = new ItemDescriptor(((ClientConfig) o).getOption(), i + 500);
                sm.addItem(desc);
            } else if (o instanceof CardInfo) {
                CardItem card = new CardItem((CardInfo) o);
                sm.addItem(card);
            } else if (o instanceof SectionHolder) {
                // Headings are numbered from 1 in order of appearance, using a decoded prefix.
                sm.addItem(new TextItem(StringDecoder.decode(4732) + n, ((SectionHolder) o).getText()));
                ++n;
            } else if (o instanceof DocumentSection) {
                ItemDescriptor desc = new ItemDescriptor(((DocumentSection) o).getOption(), i + 600);
                sm.addItem(desc);
            }
        }

        // Unlike buildAccountDetail, the record-menu entry here does not depend on inline mode.
        if (ScreenFlags.hasRecordMenu()) {
            RecordSet records = AppContext.getInstance().getRecords();
            sm.addItem(new ItemDescriptor(records.getOption(), 9, true, records.getBadge()));
        }

        // The screen is locked only when locking is on, there is no default favorite and the
        // favorites section is not unlocked.
        if (ScreenFlags.isLockEnabled() && !ScreenFlags.hasDefaultFavorite()) {
            if (!AppContext.getInstance().getFavoritesSection().isUnlocked()) {
                sm.setLocked(true);
            }
        }

        // The condition comes down to either multi-account and default favorite both being off, or
        // compact mode being off. For example, with multi-account on and compact mode on, the
        // second key is used.
        if (!ScreenFlags.isMultiAccount() && (ScreenFlags.isMultiAccount() || !ScreenFlags.hasDefaultFavorite())
                || !ScreenFlags.isCompactMode()) {
            sm.addField(new ButtonItem(b.getButton(StringDecoder.decode(4734)), 0, true));
        } else {
            sm.addField(new ButtonItem(b.getButton(StringDecoder.decode(4733)), 0, true));
        }
        sm.addField(new ButtonItem(b.getButton(StringDecoder.decode(4735)), 23, true));
        return sm;
    }

    /**
     * Picks between two balance sections by balance mode, then adds one PIN-length field and two
     * buttons.
     */
    public static ScreenModel buildAccountBalanceScreen() {
        Element e;

        // Only mode 0 selects the main balance section; every other value selects the alternate
        // one.
        if (ScreenFlags.getBalanceMode() == 0) {
            e = AppContext.getInstance().getRecords().getBalanceSection();
        } else {
            e = AppContext.getInstance().getRecords().getAlternateBalanceSection();
        }
        ScreenModel sm = createBaseScreen(e);
        sm.setSequence(44);

        SessionInfo session = SessionManager.getSession();
        // The field has id 2 and width equal to the session PIN length, and is built with two
        // trues after the numeric flag.
        sm.addItem(new FieldItem(2,
                e.getField(StringDecoder.decode(4736)), session.getPinLength(), ScreenFlags.isPinNumeric(), true, true));

        sm.addField(new ButtonItem(e.getButton(StringDecoder.decode(4737)), 0, true));
        sm.addField(new ButtonItem(e.getButton(StringDecoder.decode(4738)), 17));
        return sm;
    }
    /**
     * Maps each record type in the record set to an entry with a fixed or position-based id, then
     * adds a primary button and a button built with 23.
     */
    public static ScreenModel buildAccountListScreen() {
        RecordSet records = AppContext.getInstance().getRecords();
        ScreenModel sm = createBaseScreen(records);
        sm.setSequence(2);
        int n = 1;

        List<Object> items = records.getItems();
        // The first matching instanceof branch wins, so if one record class extends another, the
        // earlier branch takes it.
        for (int j = 0; j < items.size(); j++) {
            Object o = items.get(j);
            if (o instanceof AddressRecord) {
                AddressRecord ad = (AddressRecord) o;
                ItemDescriptor desc = new ItemDescriptor(ad.getOption(), 11);
                sm.addItem(desc);
            } else if (o instanceof GridRecord) {
                GridRecord si = (GridRecord) o;
                ItemDescriptor desc = new ItemDescriptor(si.getOption(), 12);
                sm.addItem(desc);
            } else if (o instanceof ExtendedRecord) {
                // Extended records need the records not to be restricted and the extended-record
                // flag to be on. They are built with false as the third argument.
                if (!ScreenFlags.isRecordsRestricted()) {
                    ExtendedRecord ics = (ExtendedRecord) o;
                    if (ScreenFlags.isExtendedRecordEnabled()) {
                        ItemDescriptor desc = new ItemDescriptor(ics.getOption(), 13, false);
                        sm.addItem(desc);
                    }
                }
            } else if (o instanceof RecordHolder) {
                RecordHolder sl = (RecordHolder) o;
                ItemDescriptor desc = new ItemDescriptor(sl.getOption(), 14);
                sm.addItem(desc);
            } else if (o instanceof ContactRecord) {
                ContactRecord pm = (ContactRecord) o;
                ItemDescriptor desc = new ItemDescriptor(pm.getOption(), 16);
                sm.addItem(desc);
            } else if (o instanceof LabelRecord) {
                LabelRecord si = (LabelRecord) o;
                ItemDescriptor desc = new ItemDescriptor(si.getOption(), 15);
                sm.addItem(desc);
            } else if (o instanceof InvoiceRecord) {
                InvoiceRecord ii = (InvoiceRecord) o;
                ItemDescriptor desc = new ItemDescriptor(ii.getOption(), 26);
                sm.addItem(desc);
            } else if (o instanceof ListRecord) {
                ListRecord rr = (ListRecord) o;
                ItemDescriptor desc = new ItemDescriptor(rr.getOption(), 27);
                sm.addItem(desc);
            } else if (o instanceof SummaryRecord) {
                SummaryRecord po = (SummaryRecord) o;
                // Summary records all share id 400.
                ItemDescriptor desc = new ItemDescriptor(po.getOption(), 400);
                sm.addItem(desc);
            } else if (o instanceof SectionHolder) {
                TextItem te = new TextItem(StringDecoder.decode(4739) + n, ((SectionHolder) o).getText());
                sm.addItem(te);
                ++n;
            } else if (o instanceof DocumentSection) {
                // Document sections use their position in the whole list plus 700. For example,
                // index 3 gives 703.
                ItemDescriptor desc = new ItemDescriptor(((DocumentSection) o).getOption(), j + 700);
                sm.addItem(desc);
            } else if (o instanceof PaymentRecord && ScreenFlags.isPaymentEnabled()) {
                ItemDescriptor desc = new ItemDescriptor(((PaymentRecord) o).getOption(), 19);
                sm.addItem(desc);
            } else if (o instanceof ReportRecord) {
                // Report records are listed only in balance mode 0 and form records only in mode
                // 1, both with id 800. Any other mode lists neither.
                if (ScreenFlags.getBalanceMode() == 0) {
                    ItemDescriptor desc = new ItemDescriptor(((ReportRecord) o).getOption(), 800, false);
                    sm.addItem(desc);
                }
            } else if (o instanceof FormRecord) {
                if (ScreenFlags.getBalanceMode() == 1) {
                    ItemDescriptor desc = new ItemDescriptor(((FormRecord) o).getOption(), 800, false);
                    sm.addItem(desc);
                }
            } else if (o instanceof SimpleRecord && ScreenFlags.isMultiAccount()) {
                ItemDescriptor desc = new ItemDescriptor(((SimpleRecord) o).getOption(), 25, false);
                sm.addItem(desc);
            }
        }

        sm.addField(new ButtonItem(records.getButton(StringDecoder.decode(4740)), 0, true));
        sm.addField(new ButtonItem(records.getButton(StringDecoder.decode(4741)), 23, true));
        return sm;
    }

    /**
     * Builds the PIN-change fields: an optional current-PIN field with id 0, the new-PIN field
     * with id 1 and an optional confirmation field with id 14. All use the session PIN length.
     */
    public static ScreenModel buildLoginScreen() {
        Element e = AppContext.getInstance().getRecords().getLoginSection();
        ScreenModel sm = createBaseScreen(e);
        sm.setSequence(3);

        SessionInfo session = SessionManager.getSession();
        if (session.isCurrentPinRequired()) {
            sm.addItem(new FieldItem(0,
                    e.getField(StringDecoder.decode(4742)), session.getPinLength(), ScreenFlags.isPinNumeric(), true));
        }
        // The new-PIN field follows the password-numeric flag rather than the PIN-numeric flag.
        // Its last two arguments are the confirmation flag and its inverse.
        sm.addItem(new FieldItem(1,
                e.getField(StringDecoder.decode(4743)), session.getPinLength(), ScreenFlags.isPasswordNumeric(),
                ScreenFlags.isPinConfirmationRequired(), !ScreenFlags.isPinConfirmationRequired()));
        if (ScreenFlags.isPinConfirmationRequired()) {
            sm.addItem(new FieldItem(14,
                    e.getField(StringDecoder.decode(4744)), session.getPinLength(), ScreenFlags.isPasswordNumeric(), true));
        }
        sm.addField(new ButtonItem(e.getButton(StringDecoder.decode(4745)), 0, true));
        sm.addField(new ButtonItem(e.getButton(StringDecoder.decode(4746)), 17));
        return sm;
    }
    /**
     * Turns each statement entry, a Hashtable of string values, into labelled rows, then adds a
     * closing row and a back button. Date and info rows are either per entry or collected into one
     * pair at the end.
     */
    public static ScreenModel buildStatementScreen(List<Hashtable<String, String>> ss) {
        Element e = AppContext.getInstance().getRecords().getStatementSection();
        ScreenModel sm = createBaseScreen(e);
        sm.setSequence(4);

        // These stay null unless grouped mode meets an entry with a date or info, which decides
        // whether the closing rows are added.
        String time = null;
        String info = null;
        String infoKey = StringDecoder.decode(4747);
        String dateKey = StringDecoder.decode(4748);

        for (int i = 0; i < ss.size(); i++) {
            Hashtable<String, String> item = ss.get(i);

            String amountKey = StringDecoder.decode(4749);
            // The amount row appears only when the entry has an amount. A currency, when present,
            // is appended after a decoded separator.
            if (item.containsKey(amountKey)) {
                String prefix = StringDecoder.decode(4750);
                StyledText label = e.getText(prefix);
                LayoutStyle labelLayout = e.getStyle(prefix);
                String amount = item.get(amountKey);
                String currencyKey = StringDecoder.decode(4751);
                if (item.containsKey(currencyKey)) {
                    amount = amount + StringDecoder.decode(4752)
                            + item.get(currencyKey);
                }
                sm.addItem(new FieldRowItem(StringDecoder.decode(4753), label,
                        StringDecoder.decode(4754), labelLayout, amount));
            }
            // Looks for up to eight numbered keys, 1 through 8. Each one found becomes a row whose
            // label has its placeholder replaced by the number. For example, j = 3 gives the row
            // key prefix plus "3".
            for (int j = 1; j <= 8; ++j) {
                String pattern = StringDecoder.decode(4755);
                if (item.containsKey(pattern + j)) {
                    String prefix = StringDecoder.decode(4756);
                    // Only this label is modified, so only it goes through copy(); the other rows
                    // pass the element's text as it is.
                    StyledText label = e.getText(prefix).copy();
                    LayoutStyle labelLayout = e.getStyle(prefix);
                    String key = label.getText();
                    label.setText(TextUtils2.replaceAll(key,
                            StringDecoder.decode(4757), Long.toString(j)));
                    key = prefix + j;
                    String value = item.get(pattern + j);
                    sm.addItem(new FieldRowItem(key, label, key, labelLayout, value));
                }
            }
            // Read for each entry, so a flag change between entries would switch modes partway
            // through.
            boolean grouped = ScreenFlags.isSummaryGrouped();
            String infoValueKey = StringDecoder.decode(4758);
            String dateValueKey = StringDecoder.decode(4759);
            if (grouped) {
                // Date and info are shown once, after all rows
                if (item.containsKey(dateValueKey)) {
                    // The date value must parse as a long, or NumberFormatException ends the
                    // build. In grouped mode each later entry overwrites the earlier date, so with
                    // dates t1 then t2 only t2 is shown.
                    time = TextUtils2.formatTimestamp(
                            Long.parseLong(item.get(dateValueKey)));
                }
                if (item.containsKey(infoValueKey)) {
                    info = item.get(infoValueKey);
                }
            } else {
                // In ungrouped mode each entry with a date or info gets its own row right after
                // its numbered rows.
                if (item.containsKey(dateValueKey)) {
                    StyledText label = e.getText(dateKey);
                    LayoutStyle labelLayout = e.getStyle(dateKey);
                    String value = TextUtils2.formatTimestamp(Long.parseLong(item.get(dateValueKey)));
                    sm.addItem(new FieldRowItem(StringDecoder.decode(4760), label,
                            StringDecoder.decode(4761), labelLayout, value));
                }
                if (item.containsKey(infoValueKey)) {
                    StyledText label = e.getText(infoKey);
                    LayoutStyle labelLayout = e.getStyle(infoKey);
                    String value = item.get(infoValueKey);
                    sm.addItem(new FieldRowItem(StringDecoder.decode(4762), label,
                            StringDecoder.decode(4763), labelLayout, value));
                }
            }
            String statusKey = StringDecoder.decode(4764);
            // Status and memo rows are added per entry in both modes, after the date and info
            // handling.
            if (item.containsKey(statusKey)) {
                String prefix = StringDecoder.decode(4765);
                StyledText label = e.getText(prefix);
                LayoutStyle labelLayout = e.getStyle(prefix);
                String value = item.get(statusKey);
                sm.addItem(new FieldRowItem(StringDecoder.decode(4766), label,
                        StringDecoder.decode(4767), labelLayout, value));
            }
            String memoKey = StringDecoder.decode(4768);
            if (item.containsKey(memoKey)) {
                String prefix = StringDecoder.decode(4769);
                StyledText label = e.getText(prefix);
                LayoutStyle labelLayout = e.getStyle(prefix);
                String value = item.get(memoKey);
                sm.addItem(new FieldRowItem(StringDecoder.decode(4770), label,
                        StringDecoder.decode(4771), labelLayout, value));
            }
        }
        // These rows appear only in grouped mode and hold the last date and info seen among the
        // entries.
        if (time != null) {
            StyledText label = e.getText(dateKey);
            LayoutStyle labelLayout = e.getStyle(dateKey);
            sm.addItem(new FieldRowItem(StringDecoder.decode(4772), label,
                    StringDecoder.decode(4773), labelLayout, time));
        }
        if (info != null) {
            StyledText label = e.getText(infoKey);
            LayoutStyle labelLayout = e.getStyle(infoKey);
            sm.addItem(new FieldRowItem(StringDecoder.decode(4774), label,
                    StringDecoder.decode(4775), labelLayout, info));
        }

        // A closing row with a fixed decoded value is always added, even when the list is empty.
        String prefix = StringDecoder.decode(4776);
        StyledText label = e.getText(prefix);
        LayoutStyle l2 = e.getStyle(prefix);
        sm.addItem(new FieldRowItem(StringDecoder.decode(4777), label,
                StringDecoder.decode(4778), l2, StringDecoder.decode(4779)));

        // The back button is the only button on this screen.
        ButtonDefinition back = e.getButton(StringDecoder.decode(4780));
        sm.addField(new ButtonItem(back, 0, true));
        return sm;
    }

    /**
     * Built from the login page held by AppContext, with the page title and items passed to a
     * ProgressItem.
     */
    public static ScreenModel buildInfoScreen() {
        LoginPage page = AppContext.getInstance().getLoginPage();
        ScreenModel sm = createBaseScreen(page);
        sm.setSequence(5);

        // The progress item shows the licence text named by the login page, with its layout.
        sm.addItem(new ProgressItem(page.getTitle(), page.getItems()));
        // The first button is built with 0 and no third argument, unlike most primary buttons
        // here; the second uses 17.
        sm.addField(new ButtonItem(page.getButton(StringDecoder.decode(4781)), 0));
        sm.addField(new ButtonItem(page.getButton(StringDecoder.decode(4782)), 17));
        return sm;
    }

    /**
     * Adds an optional user-ID field, then one field per token slot, then an optional record-menu
     * entry and two buttons. Slot fields get ids 100 plus the slot index.
     */
    public static ScreenModel buildTransactionScreen(ScanConfig d, String[] data, boolean init) {
        SessionInfo session = SessionManager.getSession();
        ScreenModel sm = createBaseScreen(d);
        sm.setSequence(6);

        if (ScreenFlags.isUserIdShown())
            sm.addItem(new FieldItem(2,
                    d.getField(StringDecoder.decode(4783)), session.getPinLength(), ScreenFlags.isPinNumeric(), true));
        // The field lengths are looked up with the scan config's count, and their count byte sets
        // how many slots are visited. Zero means no slot fields.
        TokenConfig.FieldLengths tokens =
                session.getFieldLengths(d.getCount());
        byte count = tokens.getCount();
        if (count != 0) {
            Entry[] re = d.getItems();
            for (int i = 0; i < count; i++) {
                if (!ScreenFlags.isSlotSkipped(session, d, i)) {
                    // Slot keys count from 1 while the index counts from 0, so slot 0 uses suffix
                    // 1. String.replace puts that key in place of every occurrence of the
                    // placeholder in the path.
                    String key = StringDecoder.decode(4784) + (i + 1);
                    String path = StringDecoder.decode(4785);
                    FieldDefinition field = d.getField(path.replace(StringDecoder.decode(4786), key));
                    // The field length for each slot comes from DigitUtils.getMaxLength, so slots
                    // can differ in length.
                    int value = DigitUtils.getMaxLength(d, session, i);
                    FieldItem item;
                    // A type-1 entry is prefilled from data[i] only when the config allows
                    // prefilling, so data must then be non-null and long enough. A type-0 entry
                    // takes data[i] or null, and init as its sixth argument.
                    if (re[i].getType() == 1 && d.isPrefillAllowed()) {
                        item = new FieldItem(i + 100,
                                field, value, false, false,
                                true, data[i]);
                    } else if (re[i].getType() == 0) {
                        String text = data == null ? null : data[i];
                        item = new FieldItem(i + 100,
                                field, value, false, false,
                                init, text);
                    } else continue;
                    sm.addItem(item);
                }
            }
        }

        // The record menu needs inline mode off and a record menu present, as in
        // buildAccountDetail.
        if (!ScreenFlags.isInlineMode() && ScreenFlags.hasRecordMenu()) {
            RecordSet records = AppContext.getInstance().getRecords();
            sm.addItem(new ItemDescriptor(records.getOption(), 9, true, records.getBadge()));
        }
        // Inline mode picks the second primary key; the button built with 17 is always added after
        // it.
        if (!ScreenFlags.isInlineMode()) {
            sm.addField(new ButtonItem(d.getButton(StringDecoder.decode(4787)), 0, true));
        } else {
            sm.addField(new ButtonItem(d.getButton(StringDecoder.decode(4788)), 0, true));
        }
        sm.addField(new ButtonItem(d.getButton(StringDecoder.decode(4789)), 17));
        return sm;
    }
    /**
     * Lists the stored contacts as options, each with a title and a subtitle, followed by a
     * primary button and a button built with 23.
     */
    public static ScreenModel buildContactScreen() {
        Element e = AppContext.getInstance().getRecords().getContactSection();
        ScreenModel sm = createBaseScreen(e);
        sm.setSequence(27);

        List<String[]> details = AppContext.getRecords().getContacts();

        LayoutStyle l2 = e.getStyle(StringDecoder.decode(4790));
        for (int i = 0; i < details.size(); ++i) {
            String[] data = details.get(i);
            // Each contact array must have at least three entries: index 1 gives the title and
            // index 2 the subtitle. Index 0 is not read here.
            Option item = new Option(data[1]);
            item.setSubtitle(data[2]);
            item.setLayout(l2.getLayout());
            // Ids run from 400 by position, so the first contact gets 400.
            sm.addItem(new ItemDescriptor(item, i + 400));
        }
        ButtonDefinition addBtn = e.getButton(StringDecoder.decode(4791));
        sm.addField(new ButtonItem(addBtn, 0, true));
        ButtonDefinition backBtn = e.getButton(StringDecoder.decode(4792));
        sm.addField(new ButtonItem(backBtn, 23, true));
        return sm;
    }

    /**
     * The caller decides which of the PIN, challenge and comment fields appear; then come the
     * generate or normal primary button and the button built with 17.
     */
    public static ScreenModel buildCustomScreen(HeaderSection s,
                                                ListSection b,
                                                boolean showPin,
                                                boolean showChallenge,
                                                boolean showComment) {
        ScreenModel result = createBaseScreen(s);
        result.setSequence(37);

        SessionInfo session = SessionManager.getSession();
        if (showPin) {
            int pinLength = session.getPinLength();
            boolean userIdOnly = ScreenFlags.isUserIdOnly();
            // Within the else branch userIdOnly is false, so confirm there equals the
            // PIN-confirmation flag.
            boolean confirm = ScreenFlags.isPinConfirmationRequired() && !userIdOnly;
            // In user-ID-only mode a single field is added with true and false, and no
            // confirmation field follows.
            if (userIdOnly) {
                result.addItem(new FieldItem(2,
                        s.getField(StringDecoder.decode(4793)), pinLength, ScreenFlags.isPinNumeric(), true, false));
            } else {
                result.addItem(new FieldItem(2,
                        s.getField(StringDecoder.decode(4794)), pinLength, ScreenFlags.isPinNumeric(), confirm, !confirm));
                if (confirm)
                    result.addItem(new FieldItem(14,
                            s.getField(StringDecoder.decode(4795)), pinLength, ScreenFlags.isPinNumeric(), true));
            }
        }
        if (showChallenge) {
            // The challenge width is the first field length for the list section's token index.
            int value = session.getFieldLengths(b.getTokenIndex())
                    .getLengths()[0];
            result.addItem(new FieldItem(11,
                    b.getField(StringDecoder.decode(4796)), value, false, false));
        }
        if (showComment) {
            // The comment field has id 4 and width 40 and is taken from the header section.
            result.addItem(new FieldItem(4,
                    s.getField(StringDecoder.decode(4797)), 40, false, false,
                    false));
        }
        if (ScreenFlags.isGenerateMode()) {
            result.addField(new ButtonItem(s.getButton(StringDecoder.decode(4798)), 0, true));
        } else {
            result.addField(new ButtonItem(s.getButton(StringDecoder.decode(4799)), 0, true));
        }
        result.addField(new ButtonItem(s.getButton(StringDecoder.decode(4800)), 17));
        return result;
    }
    /**
     * Shows a caption, the given value (grouped when the display options ask for it), a warning
     * text and two buttons. The active flag comes from the display options.
     */
    public static ScreenModel buildSignatureScreen(FooterSection s, String value) {
        ScreenModel result = createBaseScreen(s);
        result.setSequence(35);

        result.setActive(s.getDisplayOptions().isActive());
        String txKey = StringDecoder.decode(4801);
        result.addItem(new TextItem(txKey, s.getText(txKey)));

        // The value's style is looked up with its own key, not the caption key as in
        // addAmountFields.
        LayoutStyle l2 = s.getStyle(StringDecoder.decode(4802));
        TextItem item;

        String tx = value;
        if (s.getDisplayOptions().isGrouped()) {
            // The interleave pattern comes from the footer section's display options.
            tx = TextUtils2.interleave(tx, s.getDisplayOptions().getGroupPattern());
        }
        StyledText field = new StyledText(tx);
        field.setLayout(l2.getLayout());

        boolean accessible = AppContext.getInstance().getSettings().isAccessibilityEnabled();
        String amountKey = StringDecoder.decode(4803);
        if (accessible) {
            TextContent l3 = s.getText(StringDecoder.decode(4804));
            item = new TextItem(amountKey, field, l3.getText());
        } else {
            item = new TextItem(amountKey, field);
        }
        result.addItem(item);
        // The warning text is added every time, not only under some condition.
        String warningKey = StringDecoder.decode(4805);
        result.addItem(new TextItem(warningKey, s.getText(warningKey)));

        if (ScreenFlags.isGenerateMode()) {
            result.addField(new ButtonItem(s.getButton(StringDecoder.decode(4806)), 0, true));
        } else {
            result.addField(new ButtonItem(s.getButton(StringDecoder.decode(4807)), 0, true));
        }
        result.addField(new ButtonItem(s.getButton(StringDecoder.decode(4808)), 17));
        return result;
    }
    /**
     * A scanner screen using the primary options' screen id; buildRefundScreen differs only in
     * using the secondary options and its own sequence.
     */
    public static ScreenModel buildPaymentScreen(DetailSection d) {
        ScreenModel result = createEmptyScreen(d.getPrimaryOptions().getScreenId());
        result.setSequence(34);
        addSimpleFooter(result, d);
        return result;
    }
    public static ScreenModel buildRefundScreen(DetailSection d) {
        ScreenModel result = createEmptyScreen(d.getSecondaryOptions().getScreenId());
        result.setSequence(33);
        addSimpleFooter(result, d);
        return result;
    }
    /**
     * Unlike buildOptionsScreen, only the caller's flags decide which fields appear, and all
     * fields start without a value.
     */
    public static ScreenModel buildLimitScreen(DetailSection d, boolean showCertificate, boolean showSignature, boolean showName) {
        ScreenModel result = createBaseScreen(d);
        result.setSequence(32);

        if (showCertificate)
            result.addItem(new FieldItem(7,
                    d.getField(StringDecoder.decode(4809)), 40, false, false,
                    false, null));
        if (showSignature)
            result.addItem(new FieldItem(6,
                    d.getField(StringDecoder.decode(4810)), 40, false, false,
                    false, null));
        if (showName)
            result.addItem(new FieldItem(5,
                    d.getField(StringDecoder.decode(4811)), 40, false, false,
                    false, null));

        addFooterButtons(result, d);
        return result;
    }
    /**
     * A scanner screen whose scan type is the screen id of the footer section's display options.
     */
    public static ScreenModel buildReceiptScreen(FooterSection d) {
        ScreenModel result = createEmptyScreen(d.getDisplayOptions().getScreenId());
        result.setSequence(36);
        addSimpleFooter(result, d);
        return result;
    }
    /**
     * Lists the stored profiles, handles the default favorite or locking, then adds one of two
     * primary buttons and a back button built with 23.
     */
    public static ScreenModel buildFavoritesScreen() {
        Element e = AppContext.getInstance().getFavoritesSection();
        ScreenModel sm = createBaseScreen(e);
        sm.setSequence(25);

        List<Profile> favs =
                SessionManager.getStore().getProfiles();

        LayoutStyle l2 = e.getStyle(StringDecoder.decode(4812));
        for (int i = 0; i < favs.size(); ++i) {
            Option item = new Option(favs.get(i).getName());
            item.setLayout(l2.getLayout());
            // Profile ids run from 300 by position, so the second profile gets 301.
            sm.addItem(new ItemDescriptor(item, i + 300));
        }
        // A default favorite adds its own entry with id 21. Without one, the screen is locked when
        // locking is on, with no check of the unlocked state as in buildHistoryScreen.
        if (ScreenFlags.hasDefaultFavorite()) {
            Option item = new Option(SessionManager.getStore().getDefault()
                    .getName());
            item.setLayout(l2.getLayout());
            sm.addItem(new ItemDescriptor(item, 21));
        } else if (ScreenFlags.isLockEnabled()) {
            sm.setLocked(true);
        }
        // The else branch covers compact mode off together with multi-account or a default
        // favorite. For example, with multi-account off, a default favorite and compact off, the
        // second key is used and no account option is added.
        if (!ScreenFlags.isMultiAccount() && !ScreenFlags.hasDefaultFavorite() || ScreenFlags.isCompactMode()) {
            sm.addField(new ButtonItem(e.getButton(StringDecoder.decode(4814)), 0, true));
        } else {
            if (ScreenFlags.isMultiAccount()) {
                // When option copying is on, a new Option is built from the title of the element's
                // option; otherwise the element's own option object is added.
                Option item = ConfigManager.isOptionCopyEnabled() ?
                        new Option(e.getOption().getTitle()) :
                        e.getOption();
                sm.addItem(new ItemDescriptor(item, 25, true));
            }
            sm.addField(new ButtonItem(e.getButton(StringDecoder.decode(4813)), 0, true));
        }

        ButtonDefinition backBtn = e.getButton(StringDecoder.decode(4815));
        sm.addField(new ButtonItem(backBtn, 23, true));
        return sm;
    }
    /**
     * Built like buildTransferScreen but without a detail group: optional user-ID field, primary
     * button, then a ready pair, a text with a back button, or a plain back button.
     */
    public static ScreenModel buildPasswordChangeScreen(Element s) {
        ScreenModel result = createBaseScreen(s);
        result.setSequence(47);

        if (ScreenFlags.isUserIdShown())
            result.addItem(new FieldItem(2,
                    s.getField(StringDecoder.decode(4816)), SessionManager.getSession().getPinLength(),
                    ScreenFlags.isPinNumeric(), true));
        result.addField(new ButtonItem(s.getButton(StringDecoder.decode(4817)), 0, true));
        String backKey = StringDecoder.decode(4818);
        if (s instanceof DisplayConfig) {
            DisplayConfig ds = (DisplayConfig) s;
            if (ds.getReady()) {
                result.addItem(new PairItem(ds.getButton(StringDecoder.decode(4819)),
                        30,
                        ds.getButton(StringDecoder.decode(4820)),
                        31));
            } else {
                String key = StringDecoder.decode(4821);
                result.addItem(new TextItem(key,
                        s.getText(key)));
                result.addField(new ButtonItem(ds.getButton(backKey),
                        17));
            }
        } else {
            result.addField(new ButtonItem(s.getButton(backKey),
                    17, false));
        }
        return result;
    }
    /**
     * The sequence comes from the caller instead of being fixed. Each line of the document becomes
     * a text item with a null key.
     */
    public static ScreenModel buildDocumentScreen(DocumentSection ds, int seq) {
        ScreenModel result = createBaseScreen(ds);
        result.setSequence(seq);

        List<StyledText> values =
                ds.getLines();
        for (int i = 0; i < values.size(); ++i) {
            TextItem item = new TextItem(null, values.get(i));
            result.addItem(item);
        }

        result.addField(new ButtonItem(ds.getButton(StringDecoder.decode(4822)), 0, true));
        return result;
    }

    /**
     * Built like addAmountFields but from caller-supplied values. It ends with only a back button
     * built with 17 and no primary button.
     */
    public static ScreenModel buildRecipientScreen(ListSection d, String value, String secondValue) {
        ScreenModel result = createBaseScreen(d);
        result.setSequence(23);

        result.setActive(d.getDisplayOptions().isActive());
        String txKey = StringDecoder.decode(4823);
        result.addItem(new TextItem(txKey, d.getText(txKey)));

        LayoutStyle l2 = d.getStyle(txKey);
        TextItem item;

        String tx = value;
        if (d.getDisplayOptions().isTxGrouped()) {
            tx = TextUtils2.interleave(tx, d.getDisplayOptions().getTxGroupPattern());
        }
        StyledText field = new StyledText(tx);
        field.setLayout(l2.getLayout());

        boolean accessible = AppContext.getInstance().getSettings().isAccessibilityEnabled();
        String amountKey = StringDecoder.decode(4824);
        if (accessible) {
            TextContent l3 = d.getText(StringDecoder.decode(4825));
            item = new TextItem(amountKey, field, l3.getText());
        } else {
            item = new TextItem(amountKey, field);
        }
        result.addItem(item);

        String tx2 = secondValue;
        // The second value is shown only when it is not hidden and ByteStringUtils.isNullOrEmpty is false for it.
        if (!ScreenFlags.isSecondAmountHidden() && !ByteStringUtils.isNullOrEmpty(tx2)) {
            String rxKey = StringDecoder.decode(4826);
            result.addItem(new TextItem(rxKey, d.getText(rxKey)));

            LayoutStyle l4 = d.getStyle(rxKey);
            if (d.getDisplayOptions().isRxGrouped()) {
                tx2 = TextUtils2.interleave(tx2, d.getDisplayOptions().getRxGroupPattern());
            }
            StyledText field2 = new StyledText(tx2);
            field2.setLayout(l4.getLayout());

            boolean accessible2 = AppContext.getInstance().getSettings().isAccessibilityEnabled();
            String rxAmountKey = StringDecoder.decode(4827);
            if (accessible2) {
                TextContent l5 = d.getText(StringDecoder.decode(4828));
                item = new TextItem(rxAmountKey, field2, l5.getText());
            } else {
                item = new TextItem(rxAmountKey, field2);
            }
            result.addItem(item);
        }
        // The serial number is shown in full under its caption, keyed by a separate decoded key.
        if (d.getDisplayOptions().isSerialShown()) {
            String accountKey = StringDecoder.decode(4829);
            result.addItem(new TextItem(accountKey, d.getText(accountKey)));
            LayoutStyle l2a = d.getStyle(accountKey);

            StyledText l = new StyledText(SessionManager.getSession().getSerialNumber());
            l.setLayout(l2a.getLayout());
            result.addItem(new TextItem(StringDecoder.decode(4830), l));
        }
        result.addField(new ButtonItem(d.getButton(StringDecoder.decode(4831)), 17));
        return result;
    }
    /**
     * A single text entry from the help section and one primary button.
     */
    public static ScreenModel buildHelpScreen() {
        Element e = AppContext.getInstance().getRecords().getHelpSection();
        ScreenModel sm = createBaseScreen(e);
        sm.setSequence(14);

        String prefix = StringDecoder.decode(4832);
        TextItem txt = new TextItem(prefix, e.getText(prefix));
        sm.addItem(txt);
        ButtonDefinition backBtn = e.getButton(StringDecoder.decode(4833));
        sm.addField(new ButtonItem(backBtn, 0, true));
        return sm;
    }
    /**
     * A scanner screen using the scan config's screen id. The summary is set here because
     * createEmptyScreen does not set one.
     */
    public static ScreenModel buildRequestScreen(ScanConfig d) {
        ScreenModel result = createEmptyScreen(d.getScreenId());
        result.setSequence(17);
        result.setSummary(d.getSummary());
        return result;
    }
    /**
     * Shows the transaction text for the selected payment record, optionally grouped, with an
     * optional serial row and a back button built with 17.
     */
    public static ScreenModel buildTransferConfirmScreen(String tx) {
        RecordSet r = AppContext.getInstance().getRecords();
        // The item at the record set's selected index is cast to PaymentRecord, so it must be one
        // or ClassCastException is thrown.
        PaymentRecord pm = (PaymentRecord) r.getItems()
                .get(r.getSelectedIndex());
        Validator p = pm.getValidator();
        ScreenModel result = createBaseScreen(pm);
        result.setSequence(24);
        // Its validator supplies the active flag, the grouping pattern and the serial option.
        result.setActive(p.isActive());

        String txKey = StringDecoder.decode(4834);
        result.addItem(new TextItem(txKey, pm.getText(txKey)));

        LayoutStyle l2 = pm.getStyle(txKey);
        TextItem item;

        // The parameter itself is reassigned with the grouped form before it is wrapped in a
        // StyledText.
        if (p.isTxGrouped()) {
            tx = TextUtils2.interleave(tx, p.getTxGroupPattern());
        }
        StyledText field = new StyledText(tx);
        field.setLayout(l2.getLayout());

        boolean accessible = AppContext.getInstance().getSettings().isAccessibilityEnabled();
        String amountKey = StringDecoder.decode(4835);
        if (accessible) {
            TextContent l3 = pm.getText(StringDecoder.decode(4836));
            item = new TextItem(amountKey, field, l3.getText());
        } else {
            item = new TextItem(amountKey, field);
        }
        result.addItem(item);

        if (p.isSerialShown()) {
            String accountKey = StringDecoder.decode(4837);
            result.addItem(new TextItem(accountKey, pm.getText(accountKey)));
            LayoutStyle l4 = pm.getStyle(accountKey);

            StyledText l = new StyledText(
                    SessionManager.getSession().getSerialNumber());
            l.setLayout(l4.getLayout());

            result.addItem(new TextItem(StringDecoder.decode(4838), l));
        }
        // No primary button is added; the back button is the only button.
        result.addField(new ButtonItem(pm.getButton(StringDecoder.decode(4839)),
                17));
        return result;
    }


}
