/*
 * Answers the yes/no and numeric questions that the screens and flows ask. Most switches read a
 * named settings text on every call and turn it into a boolean through on or an int through
 * number. A few read live state instead: the profile store, the current session's PIN requirement
 * and a static flag. The remaining methods test one property of the element or token they are
 * given. Several methods are aliases for the same setting or count.
 */
package com.cyvevex.dp4mobile.common.models.screen;

import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.models.schema.config.DisplayConfig;
import com.cyvevex.dp4mobile.common.models.schema.config.ScanConfig;
import com.cyvevex.dp4mobile.common.models.sections.group.ModelSection;
import com.cyvevex.dp4mobile.common.utils.SessionInfo;

/**
 * The feature switches the screens and flows read. A switch is a setting of the configuration
 * (a text of the settings under the switch's name, "true" or a number; absent reads false or 0),
 * the current token, the stored profiles, the controller's state, or the configured element or
 * token it is asked about.
 */
public final class ScreenFlags {

    private static boolean finished;

    /**
     * Looks the name up afresh through AppContext on each call, so nothing is cached here and a
     * changed setting is seen by the next read.
     */
    private static String setting(String name) {
        return AppContext.getInstance().getSettings().getValue(name).getValue();
    }

    /**
     * Boolean.parseBoolean yields true only for the text true in any letter case. Null, an empty
     * text and texts such as 1 or yes all read false.
     */
    public static boolean on(String name) {
        return Boolean.parseBoolean(setting(name));
    }

    /**
     * A missing setting gives 0; otherwise the text must be a plain decimal int. For example, 7
     * gives 7, while 7.5 or an empty text throws NumberFormatException, which nothing here
     * catches. The setting is looked up twice: once for the null test and once to parse it.
     */
    public static int number(String name) {
        return setting(name) == null ? 0 : Integer.parseInt(setting(name));
    }

    // Screens

    public static boolean isInlineMode() { return on("inlineMode"); }
    public static boolean hasRecordMenu() { return on("recordMenu"); }
    public static boolean isUserIdShown() { return on("userIdShown"); }
    public static boolean isUserIdOnly() { return on("userIdOnly"); }
    public static boolean isUserNameShown() { return on("userNameShown"); }
    public static boolean isPinNumeric() { return on("pinNumeric"); }
    public static boolean isPasswordNumeric() { return on("passwordNumeric"); }
    public static boolean isPinConfirmationRequired() { return on("pinConfirmationRequired"); }
    public static boolean isPinSkipped() { return on("pinSkipped"); }
    public static boolean isSigningEnabled() { return on("signingEnabled"); }
    public static boolean isAcceptEnabled() { return on("acceptEnabled"); }
    public static boolean isEmbedded() { return on("embedded"); }
    public static boolean isCommentFieldEnabled() { return on("commentFieldEnabled"); }
    public static boolean isGenerateMode() { return on("generateMode"); }
    public static int getResponseLength() { return number("responseLength"); }
    public static boolean isChallengeEntryEnabled() { return on("challengeEntryEnabled"); }
    public static boolean isChallengeEnabled() { return on("challengeEnabled"); }
    public static boolean isClientEntryEnabled() { return on("clientEntryEnabled"); }
    public static boolean isLockEnabled() { return on("lockEnabled"); }
    public static boolean isCompactMode() { return on("compactMode"); }
    public static int getBalanceMode() { return number("balanceMode"); }
    public static boolean isRecordsRestricted() { return on("recordsRestricted"); }
    public static boolean isExtendedRecordEnabled() { return on("extendedRecordEnabled"); }
    public static boolean isPaymentEnabled() { return on("paymentEnabled"); }
    public static boolean isSummaryGrouped() { return on("summaryGrouped"); }
    public static boolean isSecondAmountHidden() { return on("secondAmountHidden"); }

    // Accounts

    public static boolean isMultiAccount() { return on("multiAccount"); }
    /**
     * isMultiProfile and isMulti only forward to isMultiAccount, so all three always agree and
     * follow the one multiAccount setting.
     */
    public static boolean isMultiProfile() { return isMultiAccount(); }
    public static boolean isMulti() { return isMultiAccount(); }
    public static boolean isSingleStep() { return on("singleStep"); }
    public static boolean isProfileSelectionEnabled() { return on("profileSelectionEnabled"); }
    /**
     * Counts the profiles in the store on every call rather than reading a setting;
     * getProfileCount and getCount return this same count.
     */
    public static int getAccountCount() { return SessionManager.getStore().getProfiles().size(); }
    public static int getProfileCount() { return getAccountCount(); }
    public static int getCount() { return getAccountCount(); }
    /**
     * Depends on the store holding a default profile, not on any setting.
     */
    public static boolean hasDefaultFavorite() { return SessionManager.getStore().getDefault() != null; }
    /** Whether a new profile is made the default one, with several profiles and with one. */
    public static boolean getProfileSetting() { return on("profileSetting"); }
    /**
     * A separate setting from profileSetting; the two are read independently.
     */
    public static boolean getDefaultSetting() { return on("defaultSetting"); }

    // Flows

    public static boolean isPinRequired() { return SessionManager.getSession().isPinRequired(); }
    /**
     * The modes are numbers, so an absent mode reads 0 and a non-numeric text throws as it does in
     * number.
     */
    public static int getPinMode() { return number("pinMode"); }
    public static int getMode() { return number("mode"); }
    public static int getSigningMode() { return number("signingMode"); }
    public static int getRegistrationMode() { return number("registrationMode"); }
    public static boolean isHome() { return on("home"); }
    public static boolean isActive() { return on("active"); }
    public static boolean isLocked() { return on("locked"); }
    public static boolean isProtected() { return on("protected"); }
    public static boolean isSecure() { return on("secure"); }
    public static boolean isAutoConfirm() { return on("autoConfirm"); }
    public static boolean isDirect() { return on("direct"); }
    public static boolean isPaged() { return on("paged"); }
    public static boolean isDirectDisplay() { return on("directDisplay"); }
    public static boolean isReturnEnabled() { return on("returnEnabled"); }
    public static boolean isChainEnabled() { return on("chainEnabled"); }
    public static boolean isSecurityCheckEnabled() { return on("securityCheckEnabled"); }
    public static boolean isWizardMode() { return on("wizardMode"); }
    public static boolean isOffline() { return on("offline"); }
    public static boolean isEmptyState() { return on("emptyState"); }
    public static boolean hasStartScreen() { return on("startScreen"); }
    public static boolean isLabelEnabled() { return on("labelEnabled"); }
    public static boolean skipsConfirmation() { return on("skipsConfirmation"); }
    public static boolean isResponseEnabled() { return on("responseEnabled"); }
    public static boolean isStoredKeyEnabled() { return on("storedKeyEnabled"); }
    public static boolean isMainButtonForced() { return on("mainButtonForced"); }
    public static boolean isRestricted() { return on("restricted"); }
    public static boolean isBlocked() { return on("blocked"); }
    public static boolean isRegistrationEnabled() { return on("registrationEnabled"); }
    public static boolean isDetailed() { return on("detailed"); }
    public static boolean isSecureActivation() { return on("secureActivation"); }

    /** Nothing marks the controller finished: each finish goes home again (ConfigManager.finish). */
    public static boolean isFinished() { return finished; }

    // Asked about one configured element

    public static boolean isSectionHidden(ModelSection section, int activeIndex) { return !section.isEnabled(); }
    /**
     * Visibility comes straight from the element's own getVisible, with no setting consulted.
     */
    public static boolean isScanVisible(ScanConfig operation) { return operation.getVisible(); }
    public static boolean isDisplayVisible(DisplayConfig display) { return display.getVisible(); }
    /** Depth 2: the request is scanned (summary screen); 0: it is typed; 1: it is read only. */
    public static boolean isSummary(ScanConfig operation) { return operation.getDepth() == 2; }
    /**
     * The depth tests are exact. For depth 0, 1 or 2 exactly one of isSummary, isRequired and
     * isReadOnly holds, and for any other depth, say 3, all three are false.
     */
    public static boolean isRequired(ScanConfig operation) { return operation.getDepth() == 0; }
    public static boolean isReadOnly(ScanConfig operation) { return operation.getDepth() == 1; }
    /** A token index whose rule has no data field answers with a plain one-time password. */
    public static boolean isResponseOnly(SessionInfo session, int index) { return session.getFieldLengths(index).getCount() == 0; }
    /**
     * The opposite of isResponseOnly. A rule with 3 data fields is challenge-response and one with
     * 0 is response only, so for any count of zero or more exactly one of the two holds.
     */
    public static boolean isChallengeResponse(SessionInfo session, int index) { return session.getFieldLengths(index).getCount() > 0; }
    /** A slot of another type than input (0) or scanned (1) takes its value from elsewhere. */
    public static boolean isSlotSkipped(SessionInfo session, ScanConfig operation, int slot) { return operation.getItems()[slot].getType() > 1; }
}
