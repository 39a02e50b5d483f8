/*
 * Runs a transaction screen for the selected model section, keeping its progress in public flags
 * that several methods read and change across calls. proceed saves the profile through
 * persistSession, clears context data and shows either the balance list or the subclass's
 * selection; selectItem and handleStep then route user commands. processRequest either offers the
 * primary protection choice and marks the flow pending, or builds a response that is shown on the
 * recipient screen or, when the details use the server, passed on through requestChallenge.
 * onResult handles the answer to that choice, may store a biometric key, saves the session and
 * re-enters processRequest.
 */
package com.cyvevex.dp4mobile.common.managers.flow;

import app.ui.controller.screen.host.ScreenHost;
import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.BiometricKeyManager;
import com.cyvevex.dp4mobile.common.managers.ConfigManager;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.ErrorMessages;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.managers.challenge.ChallengeTracker;
import com.cyvevex.dp4mobile.common.managers.tasks.LoginResultTask;
import com.cyvevex.dp4mobile.common.models.config.account.AccountSection;
import com.cyvevex.dp4mobile.common.models.content.holder.DocumentSection;
import com.cyvevex.dp4mobile.common.models.content.element.Element;
import com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates;
import com.cyvevex.dp4mobile.common.models.sections.group.ConfigSection;
import com.cyvevex.dp4mobile.common.models.sections.group.DetailSection;
import com.cyvevex.dp4mobile.common.models.sections.group.Group;
import com.cyvevex.dp4mobile.common.models.sections.group.ListSection;
import com.cyvevex.dp4mobile.common.models.sections.group.ModelSection;
import com.cyvevex.dp4mobile.common.models.sections.group.Section;
import com.cyvevex.dp4mobile.common.models.sections.group.SubGroup;
import com.cyvevex.dp4mobile.common.models.profile.Profile;
import com.cyvevex.dp4mobile.common.models.screen.ScreenBuilder;
import com.cyvevex.dp4mobile.common.models.screen.ScreenFlags;
import com.cyvevex.dp4mobile.common.models.screen.SectionFactory;
import com.cyvevex.dp4mobile.common.utils.InputChecks;
import com.cyvevex.dp4mobile.common.utils.SessionInfo;
import sdk.core.token.data.model.TransactionResult;
import strings.StringDecoder;

import java.util.Map;

public abstract class TransactionFlow extends FlowController {
    public boolean started = false;
    /**
     * Set when processRequest shows the primary choice and cleared by onResult once that choice is
     * handled; while true, processRequest goes straight to response generation.
     */
    public boolean pending = false;
    public boolean challengeRequired = false;
    /**
     * Read on the current flow held by ConfigManager, which need not be this instance; while true,
     * persistSession keeps the existing profile, and processRequest clears it after showing the
     * primary choice.
     */
    public boolean awaitingReply = false;
    /**
     * Handed to ConfigManager.submit by commitPending when selectItem receives command 0.
     */
    public Profile pendingRequest = null;
    public boolean inputChecked = false;
    public boolean finished = false;
    /**
     * Starts as the group's first model and is replaced by selectItem; some paths cast it to
     * Section and others to SubGroup, so it must match the path the host state leads to.
     */
    public ModelSection selectedItem;

    public TransactionFlow(ScreenHost screenContext) {
        super(screenContext);
        // The group must hold at least one model, and the first must be a ModelSection, or
        // construction fails.
        selectedItem = (ModelSection) AppContext.getInstance().getGroup().getModels().get(0);
    }

    public abstract void handleAction(int selectedIndex);

    /**
     * Checks id, amount and description in that order and throws at the first failure, with the
     * failure key and the text the element holds for that key. The rules come from the current
     * flow's selectedItem, so the current flow must be a TransactionFlow. Example: with the id
     * required, an id of 41 characters fails with the key from entry 409, while one of 40
     * characters passes on to the amount checks.
     */
    public static void validateInputs(String id, String amount, String description) throws ControllerException {
        Group group = AppContext.getInstance().getGroup();
        TransactionFlow flow = (TransactionFlow) ConfigManager.getInstance().getCurrentFlow();
        Element el;
        boolean validateId;
        boolean validateAmount;
        boolean validateAmountScript;
        boolean validateDesc;
        boolean validateDescScript;
        // A selected Section is checked with its config section, a SubGroup (picked beside the
        // sections too) with its detail section.
        if (flow.selectedItem instanceof Section) {
            ConfigSection section = ((Section) flow.selectedItem).getConfigSection();
            el = section;
            validateId = section.getPrimaryOptions().isIdRequired();
            validateAmount = section.getPrimaryOptions().isAmountRequired();
            validateAmountScript = section.getPrimaryOptions().isAmountChecked();
            validateDesc = section.isDescriptionRequired();
            validateDescScript = section.isDescriptionChecked();
        } else {
            DetailSection detailSection = ((SubGroup) flow.selectedItem).getDetailSection();
            el = detailSection;
            validateId = detailSection.getPrimaryOptions().needsId();
            validateAmount = detailSection.getPrimaryOptions().needsAmount();
            validateAmountScript = detailSection.getPrimaryOptions().checksAmount();
            validateDesc = detailSection.needsDescription();
            validateDescScript = detailSection.checksDescription();
        }
        if (validateId) {
            if (ByteStringUtils.isNullOrEmpty(id)) {
                String key = StringDecoder.decode(410);
                throw new ControllerException(key, el.getMessage(key).getText());
            }
            if (id.length() > 40) {
                String key = StringDecoder.decode(409);
                throw new ControllerException(key, el.getMessage(key).getText());
            }
        }
        if (validateAmount) {
            if (ByteStringUtils.isNullOrEmpty(amount)) {
                String key = StringDecoder.decode(412);
                throw new ControllerException(key, el.getMessage(key).getText());
            }
            // For the amount, a non-printable character, more than 40 characters and a failed
            // InputChecks test all share the key from entry 411; only a missing amount has its own
            // key.
            boolean printable = isPrintable(amount);
            String key = StringDecoder.decode(411);
            if (!printable) {
                throw new ControllerException(key, el.getMessage(key).getText());
            }
            if (amount.length() > 40) {
                throw new ControllerException(key, el.getMessage(key).getText());
            }
            // The InputChecks test runs only when its flag is set, and only after the printable
            // and length checks pass.
            if (validateAmountScript) {
                if (!InputChecks.isAllowed(amount)) {
                    throw new ControllerException(key, el.getMessage(key).getText());
                }
            }
        }
        if (validateDesc) {
            if (ByteStringUtils.isNullOrEmpty(description)) {
                String key = StringDecoder.decode(414);
                throw new ControllerException(key, el.getMessage(key).getText());
            }
            boolean valid = isPrintable(description);
            // A non-printable character, more than 40 characters and a failed InputChecks test all
            // share this key.
            String key = StringDecoder.decode(413);
            if (!valid) {
                throw new ControllerException(key, el.getMessage(key).getText());
            }
            if (description.length() > 40) {
                throw new ControllerException(key, el.getMessage(key).getText());
            }
            if (validateDescScript) {
                if (!InputChecks.isAllowed(description)) {
                    throw new ControllerException(key, el.getMessage(key).getText());
                }
            }
        }
    }

    // true when every character is printable ASCII
    public static boolean isPrintable(String s) {
        // Accepts codes 0x20 (space) through 0x7e (tilde) inclusive, so a tab or an accented
        // letter returns false, and an empty string returns true.
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            if (c < 0x20 || c > 0x7e) {
                return false;
            }
        }
        return true;
    }

    public abstract void showSelection();

    /**
     * Acts on the result only while pending: code 17 leads to biometric authentication, and any
     * other code turns key protection off. The store is then marked modified and saved and pending
     * is cleared. processRequest runs in every path that does not throw, including when nothing
     * was pending.
     */
    @Override
    public void onResult(int resultCode) {
        try {
            if (pending) {
                if (resultCode == 17) {
                    final int state = context.getState();
                    final Element content;
                    // The host state picks the element holding the prompt texts: states 9 to 12,
                    // 15, 16 and 28 to 30 need a Section, 32 to 34 a SubGroup's detail section,
                    // and 35 to 37 its footer section; any other state throws with the message
                    // from entry 415.
                    switch (state) {
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 15:
                        case 16:
                        case 28:
                        case 29:
                        case 30:
                            content = ((Section) selectedItem).getConfigSection();
                            break;
                        case 32:
                        case 33:
                        case 34:
                            content = ((SubGroup) selectedItem).getDetailSection();
                            break;
                        case 35:
                        case 36:
                        case 37:
                            content = ((SubGroup) selectedItem).getFooterSection();
                            break;
                        default:
                            throw new ControllerException(StringDecoder.decode(415));
                    }
                    final String title, text;
                    // Signing mode 0 reads the title and message under the keys from entries 416
                    // and 417; every other mode uses 418 and 419.
                    if (ScreenFlags.getSigningMode() == 0) {
                        title = content.getTitle(StringDecoder.decode(416)).getText();
                        text = content.getMessage(StringDecoder.decode(417)).getText();
                    } else {
                        title = content.getTitle(StringDecoder.decode(418)).getText();
                        text = content.getMessage(StringDecoder.decode(419)).getText();
                    }

                    Map.Entry<Integer, String> result = BiometricKeyManager.instance.authenticate(title,
                            ScreenFlags.getSigningMode(), content.getLabel(StringDecoder.decode(420)).getText(), text,
                            StringDecoder.decode(421), false);
                    // Key 1 ends in showError, which always throws, so nothing is saved, pending
                    // stays true and processRequest is not reached. Key 2 turns protection off;
                    // any other key stores host parameter 2 under the session serial number and
                    // turns protection on.
                    if (result.getKey() == 1) {
                        showError(text, result);
                    } else if (result.getKey() == 2) {
                        ConfigManager.getInstance().getProfile().setKeyProtected(false);
                    } else {
                        final SessionInfo info = SessionManager.getSession();
                        BiometricKeyManager.instance.saveKey(context.getParameter(2), info.getSerialNumber());
                        ConfigManager.getInstance().getProfile().setKeyProtected(true);
                    }
                } else {
                    ConfigManager.getInstance().getProfile().setKeyProtected(false);
                }
                SessionManager.getStore().setModified(true);
                SessionManager.getInstance().save();
                pending = false;
            }
            processRequest();
        } catch (ControllerException e) {
            context.displayError(SectionFactory.errorResult(e));
        }
    }

    @Override
    public void handleStep(int commandId) {
        // A missing host makes the call a silent no-op. State 23 closes the flow through dismiss;
        // every other state goes to the subclass's handleAction.
        try {
            if (context == null) {
                return;
            }
            if (context.getState() != 23) {
                handleAction(commandId);
            } else {
                dismiss(commandId);
            }
        } catch (Exception e) {
            // subclasses may throw ControllerException without declaring it
            if (!(e instanceof ControllerException)) {
                throw e;
            }
            context.displayError(SectionFactory.errorResult((ControllerException) e));
        }
    }

    @Override
    public void onFinish() {
        // Only host state 0 returns to the start screen; other states leave navigation alone.
        if (context.getState() == 0) {
            ConfigManager.getInstance().showStart();
        }
    }

    @Override
    public void proceed() {
        // persistSession and the context-data clear run before the host null check, so the profile
        // is saved even without a host. A ControllerException here is shown and then navigation is
        // reset.
        try {
            persistSession();
            ContextDataManager.clear();
            if (context == null) {
                return;
            }
            if (ScreenFlags.hasStartScreen()) {
                context.showScreen(ScreenBuilder.buildBalanceListScreen());
            } else {
                showSelection();
            }
        } catch (Exception e) {
            // subclasses may throw ControllerException without declaring it
            if (!(e instanceof ControllerException)) {
                throw e;
            }
            context.displayError(SectionFactory.errorResult((ControllerException) e));
            resetAndNavigate();
        }
    }

    // 0 commits, 1000-1999 picks a model, 2000-2999 an account, 3000-3999 a document
    public void selectItem(int i) throws ControllerException {
        // Example: 1003 selects the fourth model and redraws the selection, 2001 opens the second
        // account's settings, and 3000 shows the first document's screen. Values 1 to 999 and from
        // 4000 up do nothing.
        final Group group = AppContext.getInstance().getGroup();
        if (i == 0) {
            commitPending();
        } else if (i >= 1000 && i < 2000) {
            selectedItem = (ModelSection) group.getModels().get(i - 1000);
            showSelection();
        } else if (i >= 2000 && i < 3000) {
            final AccountSection accountSection = (AccountSection) group.getAccounts().get(i - 2000);
            ConfigManager.getInstance().openAccount(accountSection.getSettings());

        } else if (i >= 3000 && i < 4000) { //collection documents

            final DocumentSection doc = group.getDocuments().get(i - 3000);
            context.showScreen(ScreenBuilder.buildDocumentScreen(doc, 41));

        }
    }


    public abstract void prepareNext();

    public void processRequest() {
        started = true;

        // With labels enabled, the current profile gets the label from entry 422 and the session
        // is saved before either branch runs.
        if (ScreenFlags.isLabelEnabled()) {
            ConfigManager.getInstance().getProfile().setLabel(StringDecoder.decode(422));
            SessionManager.getInstance().save();
        }

        // awaitingReply is read from the flow registered with ConfigManager, while pending is this
        // instance's own field.
        final TransactionFlow flow = (TransactionFlow) ConfigManager.getInstance().getCurrentFlow();
        final boolean wait = ScreenFlags.getSigningMode() == 0;
        final boolean grade = ScreenFlags.getSigningMode() == 1;

        // && binds tighter than ||. The primary section is skipped when the mode is neither 0 nor
        // 1, or when PIN protection is chosen and no reply is awaited, or when confirmation is
        // skipped, or while pending.
        if (!wait && !grade
                || ConfigManager.getInstance().getProfile().isProtectionChosen() && !flow.awaitingReply
                || ScreenFlags.skipsConfirmation() || pending) {
            if (ScreenFlags.isResponseEnabled()) {
                challengeRequired = true;
                ListSection details = selectedItem.getDetails();
                boolean useNative = details.usesServer();

                // Details that use the server hand off to requestChallenge. Otherwise prepareNext
                // runs first, and the response with its formatted value goes to the recipient
                // screen.
                if (useNative) {
                    requestChallenge();
                } else {
                    prepareNext();
                    String responseParts[] = buildResponseParts();
                    context.showScreen(ScreenBuilder.buildRecipientScreen(selectedItem.getDetails(), responseParts[0], responseParts[1]));
                }
            } else {
                // With responses disabled, the subclass's prepareNext runs, then navigation resets
                // and the flow closes.
                prepareNext();
                resetAndNavigate();
                ConfigManager.getInstance().closeFlow();
            }
        } else {
            // Saving before the choice is shown keeps the stored profile current. pending is set
            // so the next onResult handles the user's answer, and awaitingReply is cleared on the
            // current flow.
            SessionManager.getStore().setModified(true);
            SessionManager.getInstance().save();
            context.showChoice(SectionFactory.buildPrimarySection(wait));
            pending = true;
            flow.awaitingReply = false;
        }
    }

    /**
     * The key comes from BiometricKeyManager by serial number when stored keys are enabled,
     * otherwise from host parameter 2. Response-only mode builds without a challenge.
     * Challenge-response mode uses host parameter 11, falls back to context data from server, UI
     * and scanner in that order, and tracks the challenge before building. Any other mode passes
     * the single value from entry 423. Element 0 of the result is the response and element 1 its
     * formatted value.
     */
    public String[] buildResponseParts() {
        final ListSection details = selectedItem.getDetails();
        final SessionInfo info = SessionManager.getSession();
        // The token index is passed to both the mode checks and buildResponse.
        final int index = details.getTokenIndex();

        final TransactionResult response;

        final String stored;
        if (ScreenFlags.isStoredKeyEnabled()) {
            stored = BiometricKeyManager.instance.loadKey(info.getSerialNumber());

        } else {
            stored = context.getParameter(2);
        }
        if (ScreenFlags.isResponseOnly(info, index)) {
            response = ErrorMessages.buildResponse(details, index, stored, null, false);
        } else {
            if (ScreenFlags.isChallengeResponse(info, index)) {
                String challenge = context.getParameter(11);
                if (challenge == null) {
                    challenge = (String) ContextDataManager.get(ContextDataManager.Type.CHALLENGE, new ContextDataManager.Origin[]{ContextDataManager.Origin.SERVER, ContextDataManager.Origin.UI, ContextDataManager.Origin.SCANNER});
                }
                ChallengeTracker.track(info, challenge);
                response = ErrorMessages.buildResponse(details, index, stored, new String[]{challenge}, false);
            } else {
                response = ErrorMessages.buildResponse(details, index, stored, new String[]{StringDecoder.decode(423)}, false);
            }
        }
        return new String[]{response.getResponse(), response.getFormattedValue()};
    }

    public abstract void submitInput(String id, String amount, String description, String challenge) throws ControllerException;

    /**
     * A fresh Profile replaces the current one when no reply is awaited and the current one is
     * missing or not registered. The default setting comes from the multi-profile or the
     * single-profile flag; the profile is then added to the store and saved, and
     * updateSessionState recomputes its restriction.
     */
    public void persistSession() {
        Profile profile = ConfigManager.getInstance().getProfile();
        if (!awaitingReply && (profile == null || !profile.isRegistered())) {
            profile = new Profile();
            ConfigManager.getInstance().setProfile(profile);
        }
        if (ScreenFlags.isMultiProfile()) {
            profile.setDefault(ScreenFlags.getProfileSetting());
        } else {
            profile.setDefault(ScreenFlags.getDefaultSetting());
        }
        SessionManager.getStore().addProfile(profile);
        SessionManager.getInstance().save();
        updateSessionState();
    }

    /**
     * Resets navigation before closing the current flow, whatever command value arrives.
     */
    private void dismiss(int selectedIndex) {
        resetAndNavigate();
        ConfigManager.getInstance().closeFlow();
    }

    public abstract Coordinates createChallenge(String response, String challenge);

    public void commitPending() {
        ConfigManager.getInstance().submit(pendingRequest, context);
    }

    // always throws: the message from the result, or the fallback when it is empty
    private void showError(String fallbackMessage, Map.Entry<Integer, String> result) throws ControllerException {
        if (ByteStringUtils.isNullOrEmpty(result.getValue())) {
            throw new ControllerException(fallbackMessage);
        }
        throw new ControllerException(result.getValue());
    }

    /////////////////////////////////////////////////////
    /// Session Management
    /////////////////////////////////////////////////////////////////////

    public void updateSessionState(){
        final Profile profile = ConfigManager.getInstance().getProfile();
        if (profile == null) {
            return;
        }
        // Restriction is cleared first, so each call recomputes it instead of keeping an earlier
        // value.
        profile.setRestricted(false);
        final ListSection sec = selectedItem.getDetails();
        final boolean showMainButton;
        // A forced main button skips the Section cast; otherwise selectedItem must be a Section.
        if (ScreenFlags.isMainButtonForced()) {
            showMainButton = true;
        } else {
            showMainButton = ((Section) selectedItem).isEnabled();
        }
        final boolean usesMSK = sec.usesServer();
        final boolean hasCustomList = sec.getOptions().hasCustomList();

        // The condition reduces to this: the profile stays unrestricted only when the main button
        // shows, the details use the server and they have a custom list. Example: server use
        // without a custom list restricts it.
        if (!showMainButton || !usesMSK || (usesMSK && !hasCustomList)) {
            ConfigManager.getInstance().getProfile().setRestricted(true);
        }
    }

    /////////////////////////////////////////////////////
    /// Challenge-Response
    /////////////////////////////////////////////////////////////////////

    public void requestChallenge() {
        // started is set here as well as in processRequest, because this public method can also be
        // called directly.
        started = true;

        Element section = selectedItem.getDetails();
        // The response is built before the challenge lookup, from the same sources as
        // buildResponseParts.
        final String[] responseParts = buildResponseParts();
        String stringChallenge = context.getParameter(11);
        if (stringChallenge == null) {
            stringChallenge = (String) ContextDataManager.get(ContextDataManager.Type.CHALLENGE, new ContextDataManager.Origin[]{ContextDataManager.Origin.SERVER, ContextDataManager.Origin.UI, ContextDataManager.Origin.SCANNER});
        }
        // The subclass turns the response and the challenge into coordinates. The task receives
        // them with a title read from the details element under the key from entry 424, and that
        // key is also passed as the action key.
        Coordinates coords = createChallenge(responseParts[0], stringChallenge);
        String actionKey = StringDecoder.decode(424);
        String title = section.getTitle(actionKey).getText();
        new LoginResultTask(context, coords).start(LoginResultTask.class.getName(), title, actionKey);
    }

}
