/*
 * Runs a secure channel message flow. It parses a wrapped message, selects the profile whose
 * session serial matches the record, and checks the session key. It then shows screens, starts
 * background tasks or hands a result to an external caller. handleStep routes each user command by
 * the host's current state (38, 39, 40, 46 or 47) to a handler, and processResponse parses the
 * message and branches on body type 3, 2 or 0. Fields set in earlier steps (keyIndex,
 * fallbackValue, challengeKey, actionId) are read by later ones such as buildMessageTask, so the
 * notification handlers must run before the task handlers. setDialogCode and markSecureMode,
 * called before begin, choose where the message comes from and where results go.
 */
package com.cyvevex.dp4mobile.common.managers.flow;

import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;
import com.cyvevex.digipass.sdk.utils.utilities.codec.AuthRecordData;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.exceptions.FakeException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.CallbackManager;
import com.cyvevex.dp4mobile.common.managers.ConfigManager;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.ErrorMessages;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.managers.tasks.BaseTask;
import com.cyvevex.dp4mobile.common.managers.tasks.ChannelRegistrationTask;
import com.cyvevex.dp4mobile.common.managers.tasks.MessageDisplayTask;
import com.cyvevex.dp4mobile.common.models.schema.config.ClientConfig;
import com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates;
import com.cyvevex.dp4mobile.common.models.sections.group.ModelSection;
import com.cyvevex.dp4mobile.common.models.sections.group.SubGroup;
import com.cyvevex.dp4mobile.common.models.profile.Profile;
import com.cyvevex.dp4mobile.common.models.screen.ScreenBuilder;
import com.cyvevex.dp4mobile.common.models.screen.ScreenFlags;
import com.cyvevex.dp4mobile.common.models.screen.SectionFactory;
import com.cyvevex.dp4mobile.common.utils.KeyUtils;
import com.cyvevex.dp4mobile.common.utils.TextUtils2;
import com.cyvevex.dp4mobile.common.utils.SessionInfo;
import com.cyvevex.message.exception.SecureMessagingSDKException;
import core.app.auth.otp.MessageParser;
import core.app.auth.otp.result.ParseResult;
import core.app.auth.otp.result.keys.KeyEntry;
import app.ui.controller.screen.host.ScreenHost;
import sdk.core.display.detail.DisplayDetail;
import sdk.core.token.data.model.TransactionResult;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class SecureChannelFlow extends FlowController {

    /**
     * Message handed in by setDialogCode; processResponse parses it instead of host parameter 12
     * while inDialog is true and secureMode is false.
     */
    private String dialogCode;
    /**
     * Set only by setDialogCode and never cleared here. While true, results and most errors go to
     * CallbackManager instead of screens, and processResponse accepts only body type 3.
     */
    private boolean inDialog;
    private ClientConfig config;
    /**
     * Comes from setChallengeKey, but processResponse overwrites it from the server context for
     * every body type 3 record. buildMessageTask sends it as a parameter, and buildRequestTask
     * encodes it.
     */
    private String challengeKey;
    /**
     * Set by handleActionResponse from the response detail, or by parseRegistration from payload
     * field 3. buildMessageTask processes the transaction with it.
     */
    private int keyIndex;
    /**
     * Payload field 5 from parseRegistration; buildMessageTask sends it as the second label part
     * when the profile label does not split into two or more parts.
     */
    private String fallbackValue;
    /**
     * Set when dispatchResult starts a MessageDisplayTask. From then on, onFinish resets and
     * returns home regardless of screen state or the lock flag.
     */
    private boolean redirected = false;
    private String region;
    /**
     * Set by buildMessageTask. In state 47 it lets onFinish reset and return home, and every
     * unlocked, non-redirected onFinish clears it again.
     */
    private boolean taskLaunched = false;
    private String actionId;
    private boolean secureMode = false;
    private boolean errorHandled;

    public SecureChannelFlow(ScreenHost controller, ClientConfig clientConfig) {
        super(controller);
        this.config = clientConfig;
    }

    /**
     * Handles the action response notification. It validates the record, keeps the key index for
     * buildMessageTask, stores the record under the NOTIFICATION origin and shows the entry screen
     * with the response details. The profile is selected here and again inside validateStep, both
     * with record type 3.
     */
    private void handleActionResponse(AuthRecordData authRecord) throws ControllerException {
        this.selectProfile(authRecord.serialNumber, (byte) 3);
        try {
            DisplayDetail response = this.validateStep(authRecord);
            this.keyIndex = response.getKeyIndex();
            // Stored under the NOTIFICATION origin because buildMessageTask reads it back from
            // that origin, then removes it.
            ContextDataManager.put(authRecord, ContextDataManager.Type.SECURE_CHANNEL_MESSAGE, ContextDataManager.Origin.NOTIFICATION);
            this.context.showScreen(ScreenBuilder.buildEntryScreenWithDetails(this.config, response));
        } catch (ControllerException e2) {
            String string = fylsn.d_2.a(774);
            // Only this one error code is rebuilt so that it carries the configured text; every
            // other code from validateStep propagates unchanged.
            if (e2.getErrorCode().equals(string)) {
                throw new ControllerException(string, this.config.getError(string).getText());
            }
            throw e2;
        }
    }

    /**
     * Reads the display detail from the record and looks up the session key at its key index. The
     * detail is returned only if that key passes the checks, so callers can use its key index
     * without checking it again.
     */
    private DisplayDetail validateStep(AuthRecordData authRecord) throws ControllerException {
        this.selectProfile(authRecord.serialNumber, (byte) 3);
        DisplayDetail response = TransactionHelper.readResponse(authRecord, this.config);
        KeyEntry key = SessionManager.getSession().getKey(response.getKeyIndex());
        // A valid but unsecured key is refused only when the config is protected; for an
        // unprotected config the same key passes.
        if (!KeyUtils.isValid(key) || (this.config.isProtected() && !key.isSecured())) {
            String string = fylsn.d_2.a(796);
            throw new ControllerException(string, this.config.getError(string).getText());
        }
        return response;
    }

    /**
     * Processes the transaction at once, without a confirmation screen, using host parameter 2 as
     * input. With no context it returns without doing anything. A FakeException ends the flow
     * through onFinish instead of propagating.
     */
    private void handleResponse(AuthRecordData record, DisplayDetail transactionRequest) throws ControllerException {
        try {
            if (this.context == null) {
                return;
            }
            TransactionResult transaction = TransactionHelper.processTransaction(this.context.getParameter(2), this.config, record, transactionRequest.getKeyIndex(), this.config.isProtected());
            // In dialog mode the response string goes straight to the caller and no screen is
            // shown.
            if (this.inDialog) {
                CallbackManager.getInstance().finishWithResult(transaction.getResponse());
                return;
            }
            this.dispatchResult(record, transactionRequest, transaction);
        } catch (FakeException fakeException) {
            this.onFinish();
        }
    }

    /**
     * A transaction with a ready config is sent on as coordinates holding the encoded record and
     * the response. With a secure config this goes through a MessageDisplayTask; otherwise it is
     * submitted directly and the flow resets. Every other case shows the details screen.
     */
    private void dispatchResult(AuthRecordData record, DisplayDetail transactionRequest, TransactionResult transaction) throws ControllerException {
        if (transactionRequest.isTransaction() && this.config.getReady()) {
            Coordinates coordinates = this.buildCoordinates(record, transaction);
            if (this.config.getSecure()) {
                // Set before the task starts so that onFinish, when the task ends, goes home
                // instead of acting on the screen state.
                this.redirected = true;
                BaseTask task = new MessageDisplayTask(this.context, this.config, coordinates);
                String string = fylsn.d_2.a(794);
                String message = this.config.getMessage(string).getText();
                task.start(MessageDisplayTask.class.getName(), message, string);
                return;
            }
            ConfigManager.getInstance().submit(coordinates);
            this.resetAndNavigate();
            return;
        }
        // transaction is null when handleSecureResponse passes a non-transaction detail. That case
        // always reaches this line, because isTransaction is false, so buildCoordinates never
        // receives null.
        this.context.showScreen(ScreenBuilder.buildDetailsScreen(this.config, transactionRequest, transaction, this.inDialog, this.config.getDisplayMode(), this.config.getHost(), this.config.getTimeout()));
    }

    /**
     * Checks a body type 2 record. The key index parsed from the resolved value must equal the
     * session's active key index, so a parsed index of 4 with an active index of 2 is refused.
     * Record type 2 selects the non-3 error code in selectProfile.
     */
    private void verifyChannel(AuthRecordData authRecord) throws ControllerException {
        this.selectProfile(authRecord.serialNumber, (byte) 2);
        if (this.parseKeyIndex(TransactionHelper.resolveValue(authRecord, this.config)) != SessionManager.getSession().getActiveKeyIndex()) {
            String string = fylsn.d_2.a(767);
            throw new ControllerException(string, this.config.getError(string).getText());
        }
    }

    /**
     * Uses the secure messaging API parser, not the MessageParser used in processResponse. An SDK
     * parse failure becomes a ControllerException with the configured text.
     */
    private int parseKeyIndex(String wrappedKey) throws ControllerException {
        try {
            return dp.core.message.api.MessageParser.parse(wrappedKey).getKeyIndex();
        } catch (SecureMessagingSDKException e2) {
            String string = fylsn.d_2.a(795);
            throw new ControllerException(string, this.config.getError(string).getText());
        }
    }

    /**
     * Handles a registration notification. The resolved value is decoded to bytes, turned into a
     * String with the platform default charset, and split into fields. Of these, fields 2, 3 and 5
     * are kept.
     */
    private void parseRegistration(AuthRecordData authRecord) throws ControllerException {
        this.selectProfile(authRecord.serialNumber, (byte) 3);
        byte[] bytes = ByteStringUtils.decode(TransactionHelper.resolveValue(authRecord, this.config));
        // String.split takes a regular expression and drops trailing empty strings, so a payload
        // whose last field is empty yields fewer than six parts and is refused.
        String[] fields = new String(bytes).split(fylsn.d_2.a(768));
        if (fields.length != 6) {
            String string = fylsn.d_2.a(770);
            throw new ControllerException(string, this.config.getError(string).getText());
        }
        // region, keyIndex and fallbackValue are assigned before the key check, so a key failure
        // below still leaves them changed on this instance.
        this.region = fields[2];
        // Field 3 is the key index and must be a decimal integer; otherwise the payload is refused
        // as one of the wrong form.
        try {
            this.keyIndex = Integer.parseInt(fields[3]);
        } catch (NumberFormatException e) {
            String string = fylsn.d_2.a(770);
            throw new ControllerException(string, this.config.getError(string).getText());
        }
        this.fallbackValue = fields[5];
        KeyEntry key = SessionManager.getSession().getKey(this.keyIndex);
        if (!KeyUtils.isValid(key) || (this.config.isProtected() && !key.isSecured())) {
            String string = fylsn.d_2.a(769);
            // This error carries only the code, without the configured text that the other errors
            // attach.
            throw new ControllerException(string);
        }
        // The region is copied into the config only after every check has passed.
        this.config.setRegion(this.region);
        // Stored for buildMessageTask, which runs later when the task screen is confirmed.
        ContextDataManager.put(authRecord, ContextDataManager.Type.SECURE_CHANNEL_MESSAGE, ContextDataManager.Origin.NOTIFICATION);
        this.context.showScreen(ScreenBuilder.buildEntryScreen(this.config));
    }

    /**
     * Used for body type 3 when a challenge key is present. The action id read from the
     * notification context replaces any value from setActionId. A null or unmatched id fails both
     * equals tests and raises the error below.
     */
    private void handleActionNotification(AuthRecordData authRecord) throws ControllerException {
        this.actionId = (String) ContextDataManager.get(ContextDataManager.Type.SECURE_CHANNEL_ACTION_ID, ContextDataManager.Origin.NOTIFICATION);
        if (fylsn.d_2.a(771).equals(this.actionId)) {
            this.parseRegistration(authRecord);
        } else if (fylsn.d_2.a(772).equals(this.actionId)) {
            this.handleActionResponse(authRecord);
        } else {
            String string = fylsn.d_2.a(773);
            throw new ControllerException(string, this.config.getError(string).getText());
        }
    }

    /**
     * Takes the first profile whose session serial equals the given id, so duplicates resolve to
     * the earliest one. Profiles without a session are skipped. recordType 3 selects a different
     * error code from every other value.
     */
    private void selectProfile(String serialNumber, byte recordType) throws ControllerException {
        SessionInfo session;
        List<Profile> models = SessionManager.getStore().getProfiles();
        Profile targetModel = null;
        for (int index = 0; index < models.size() && targetModel == null; ++index) {
            Profile profile = models.get(index);
            session = profile.getSession();
            if (session == null || serialNumber.compareTo(session.getSerialNumber()) != 0) continue;
            targetModel = profile;
        }
        if (targetModel == null) {
            if (recordType == 3) {
                String string = fylsn.d_2.a(797);
                throw new ControllerException(string, this.config.getError(string).getText());
            }
            String string = fylsn.d_2.a(798);
            throw new ControllerException(string, this.config.getError(string).getText());
        }
        // The selected profile is kept in ConfigManager and read later by buildMessageTask,
        // buildRequestTask and onResult.
        ConfigManager.getInstance().setSelectedProfile(targetModel);
    }

    /**
     * Stores the record and shows the message so the user can confirm it. The response is built
     * later in handleTransferAction.
     */
    private void showSecureMessage(AuthRecordData record, DisplayDetail transactionRequest) {
        // Stored with set and no origin; handleTransferAction reads it back with lookup when the
        // user confirms.
        ContextDataManager.set(record, ContextDataManager.Type.SECURE_CHANNEL_MESSAGE);
        ConfigManager.getInstance().prepareDisplay();
        this.context.showScreen(ScreenBuilder.buildTransferScreen(this.config, transactionRequest));
    }

    @Override
    public void handleStep(int commandId) {
        try {
            // States other than the five listed do nothing. Any ControllerException from a handler
            // is caught below.
            switch (this.context.getState()) {
                case 47: {
                    this.handleTaskAction(commandId);
                    break;
                }
                case 39: {
                    this.handleTransferAction(commandId);
                    break;
                }
                case 38: {
                    this.processResponse(commandId);
                    break;
                }
                case 40: {
                    this.handleDetailsAction(commandId);
                    break;
                }
                case 46: {
                    this.handleRequestAction(commandId);
                }
            }
        } catch (ControllerException e2) {
            // errorHandled is set by handleTransferAction for five specific error codes. For those codes
            // the error is shown as an alert even in dialog mode, instead of ending the dialog
            // through the callback. The flag is cleared here so it applies to one error only.
            if (this.inDialog && !this.errorHandled) {
                this.resetAndNavigate();
                CallbackManager.getInstance().finishWithError(e2);
            } else {
                this.errorHandled = false;
                // The alert is shown only when an active host exists; without one the error is
                // dropped.
                if (ConfigManager.getInstance() != null && ConfigManager.getInstance().getActiveHost() != null) {
                    ConfigManager.getInstance().getActiveHost().showAlert(SectionFactory.errorResult(e2));
                }
            }
        }
    }

    @Override
    public void onFinish() {
        try {
            if (this.redirected) {
                this.resetAndNavigate();
                ConfigManager.getInstance().returnHome();
            } else if (!ConfigManager.getInstance().locked) {
                if (this.context.getState() == 39) {
                    if (SessionManager.getStore().getProfiles().get(0).getSession().isExpired()) {
                        // Clearing the list and saving persists the removal before going back.
                        SessionManager.getStore().getProfiles().clear();
                        SessionManager.getInstance().save();
                        ConfigManager.getInstance().goBack();
                    }
                } else if (this.context.getState() == 38) {
                    this.context.showScreen(ScreenBuilder.buildSummaryScreen(this.config));
                } else if (this.context.getState() != 47 || this.taskLaunched) {
                    this.resetAndNavigate();
                    ConfigManager.getInstance().returnHome();
                }
                this.taskLaunched = false;
            }
        } catch (ControllerException controllerException) {
            this.context.showAlert(SectionFactory.errorResult(controllerException));
        }
    }

    @Override
    public void proceed() {
        String string = fylsn.d_2.a(799);
        try {
            if (this.secureMode) {
                // Stored under the NOTIFICATION origin so that handleActionNotification can read
                // the same id when the registered message comes back.
                ContextDataManager.put(actionId, ContextDataManager.Type.SECURE_CHANNEL_ACTION_ID, ContextDataManager.Origin.NOTIFICATION);
                BaseTask task = new ChannelRegistrationTask(this.context, this.config, SessionManager.getSession().getSerialNumber(), this.challengeKey);
                String message = this.config.getMessage(string).getText();
                task.start(ChannelRegistrationTask.class.getName(), message, string);
                return;
            }
            ConfigManager.getInstance().setSelectedProfile(null);
            if (this.inDialog) {
                // processResponse only tells 0 apart from other values, so 17 simply means "parse
                // and continue".
                this.processResponse(17);
            } else {
                this.context.showScreen(ScreenBuilder.buildSummaryScreen(this.config));
            }
        } catch (ControllerException cause) {
            if (this.inDialog) {
                this.resetAndNavigate();
                CallbackManager.getInstance().finishWithError(cause);
            } else if (fylsn.d_2.a(800).equals(cause.getErrorCode())) {
                // For this one code the alert is built with the extra flag and the flow is not
                // reset.
                this.context.showAlert(SectionFactory.buildErrorResult(cause, true));
            } else {
                this.context.showAlert(SectionFactory.errorResult(cause));
                this.resetAndNavigate();
            }
        }
    }

    @Override
    public void onResult(int result) {
        try {
            if (false) {
                throw (ControllerException) null;
            }
            if (!ConfigManager.getInstance().locked && this.context.getState() == 38) {
                if (result == 17) {
                    SessionManager.getStore().getProfiles().remove(ConfigManager.getInstance().getSelectedProfile());
                    SessionManager.getInstance().save();
                    ConfigManager.getInstance().setSelectedProfile(null);
                    if (SessionManager.getStore().getProfiles().size() > 0) {
                        this.resetAndNavigate();
                        ConfigManager.getInstance().openList();
                    } else {
                        this.resetAndNavigate();
                        ConfigManager.getInstance().openStart(false);
                    }
                } else {
                    this.resetAndNavigate();
                    ConfigManager.getInstance().openList();
                }
            }
        } catch (ControllerException exception) {
            this.context.showAlert(SectionFactory.errorResult(exception));
        }
    }

    /**
     * Command 0 resets and returns home. Any other command parses the wrapped message and branches
     * on the record body type; any type other than 3, 2 or 0 is refused.
     */
    public void processResponse(int commandId) throws ControllerException {
        if (commandId == 0) {
            this.resetAndNavigate();
            ConfigManager.getInstance().returnHome();
        } else {
            // The message comes from the server context, the external request or the host's scanned input.
            String wrappedMessage = this.secureMode ? (String) ContextDataManager.get(ContextDataManager.Type.SECURE_CHANNEL_MESSAGE, ContextDataManager.Origin.SERVER) : this.inDialog ? this.dialogCode : this.context.getParameter(12);
            ParseResult parseResult = MessageParser.parse(wrappedMessage);
            // A nonzero parser return code becomes a message from ErrorMessages with type 3,
            // thrown without a separate error code.
            if (parseResult.getReturnCode() != 0) {
                String errorInfo = ErrorMessages.forReturnCode(this.config, parseResult.getReturnCode(), (byte) 3);
                throw new ControllerException(errorInfo);
            }
            AuthRecordData authRecord = parseResult.getRecord();
            String string = fylsn.d_2.a(801);
            // In dialog mode only body type 3 is accepted, and the error uses the same code as an
            // unknown body type.
            if (this.inDialog && authRecord.bodyType != 3) {
                throw new ControllerException(string, this.config.getError(string).getText());
            }
            switch (authRecord.bodyType) {
                case 3: {
                    // Overwrites any key given through setChallengeKey. Whether this key is empty
                    // chooses between the notification path and the direct response path.
                    this.challengeKey = (String) ContextDataManager.get(ContextDataManager.Type.CHALLENGE_KEY, ContextDataManager.Origin.SERVER);
                    if (!ByteStringUtils.isNullOrEmpty(this.challengeKey)) {
                        this.handleActionNotification(authRecord);
                        break;
                    }
                    this.handleSecureResponse(authRecord);
                    break;
                }
                case 2: {
                    this.verifyChannel(authRecord);
                    this.context.showChoice(SectionFactory.buildEntitySection(this.config));
                    break;
                }
                case 0: {
                    // Activation needs a selected category. If a group model with the same name,
                    // compared in lower case, has a disabled header, activation is refused.
                    String category = AppContext.getInstance().getSettings().getSelectedCategory();
                    if (category == null) {
                        throw new ControllerException(string, this.config.getError(string).getText());
                    }
                    for (ModelSection section : AppContext.getInstance().getGroup().getModels()) {
                        // The cast to SubGroup is reached only after the names match, because of
                        // short-circuit evaluation.
                        if (!section.getName().toLowerCase().equals(category.toLowerCase()) || !((SubGroup) section).getHeaderSection().isDisabled()) continue;
                        String code = fylsn.d_2.a(802);
                        throw new ControllerException(code, this.config.getError(code).getText());
                    }
                    // indexOf gives -1 when the config is not in the results list.
                    int index = AppContext.getInstance().getResults().getItems().indexOf(this.config);
                    ConfigManager.getInstance().startActivation(authRecord, category, this.context, index);
                    break;
                }
                default: {
                    throw new ControllerException(string, this.config.getError(string).getText());
                }
            }
        }
    }

    /**
     * A non-transaction detail goes straight to the details screen. A transaction is shown for
     * confirmation when direct display is on, or when it is both confirmable and display-only.
     * Otherwise it is processed at once. For example, confirmable but not display-only with direct
     * display off leads to handleResponse.
     */
    private void handleSecureResponse(AuthRecordData authRecord) throws ControllerException {
        DisplayDetail transactionRequest = this.validateStep(authRecord);
        if (!transactionRequest.isTransaction()) {
            this.dispatchResult(authRecord, transactionRequest, null);
            return;
        }
        if (ScreenFlags.isDirectDisplay()) {
            this.showSecureMessage(authRecord, transactionRequest);
        } else if (transactionRequest.isConfirmable()) {
            if (transactionRequest.isDisplayOnly()) {
                this.showSecureMessage(authRecord, transactionRequest);
            } else {
                this.handleResponse(authRecord, transactionRequest);
            }
        } else {
            this.handleResponse(authRecord, transactionRequest);
        }
    }

    /**
     * Each call takes fresh coordinates from the config cache and adds two parameters: the encoded
     * record and the transaction response.
     */
    private Coordinates buildCoordinates(AuthRecordData authRecord, TransactionResult transaction) {
        Coordinates coordinates = this.config.getCache().create();
        TextUtils2.putParam(coordinates, fylsn.d_2.a(792), authRecord.encoded);
        TextUtils2.putParam(coordinates, fylsn.d_2.a(793), transaction.getResponse());
        return coordinates;
    }

    /**
     * Only command 17 builds and starts the message task; any other command resets and returns
     * home. A FakeException ends the flow through onFinish.
     */
    private void handleTaskAction(int commandId) {
        String targetId = fylsn.d_2.a(783);
        try {
            BaseTask targetTask;
            if (commandId != 17) {
                this.resetAndNavigate();
                ConfigManager.getInstance().returnHome();
                return;
            }
            targetTask = this.buildMessageTask();
            String message = this.config.getMessage(targetId).getText();
            targetTask.start(MessageDisplayTask.class.getName(), message, targetId);
        } catch (FakeException fakeException) {
            this.onFinish();
        }
    }

    private void handleDetailsAction(int commandId) {
        // Command 29 opens settings in any mode. In dialog mode, 0 cancels and any other command
        // returns a fixed result. Outside dialog mode the flow returns home, and the reset is
        // skipped when both return and chain are enabled.
        if (commandId == 29) {
            this.resetAndNavigate();
            ConfigManager.getInstance().openSettings(false);
        } else if (this.inDialog) {
            this.resetAndNavigate();
            if (commandId == 0) {
                CallbackManager.getInstance().cancel();
            } else {
                CallbackManager.getInstance().finishWithResult(fylsn.d_2.a(791));
            }
        } else if (ScreenFlags.isReturnEnabled() && ScreenFlags.isChainEnabled()) {
            ConfigManager.getInstance().returnHome();
        } else {
            this.resetAndNavigate();
            ConfigManager.getInstance().returnHome();
        }
    }

    /**
     * Confirms or cancels the message shown by showSecureMessage. The stored record is read back,
     * its detail is read again, and the transaction is processed. The result goes to the caller in
     * dialog mode, or through dispatchResult otherwise.
     */
    private void handleTransferAction(int commandId) throws ControllerException {
        if (commandId == 0) {
            this.resetAndNavigate();
            if (this.inDialog) {
                CallbackManager.getInstance().cancel();
            } else {
                ConfigManager.getInstance().returnHome();
            }
        } else {
            try {
                String secureMessage;
                AuthRecordData authRecord = (AuthRecordData) ContextDataManager.lookup(ContextDataManager.Type.SECURE_CHANNEL_MESSAGE);
                DisplayDetail registrationResponse = TransactionHelper.readResponse(authRecord, this.config);
                TransactionResult authResult = TransactionHelper.processTransaction(this.context.getParameter(2), this.config, authRecord, registrationResponse.getKeyIndex(), this.config.isProtected());
                if (this.inDialog) {
                    this.resetAndNavigate();
                    secureMessage = authResult.getResponse();
                    CallbackManager.getInstance().finishWithResult(secureMessage);
                } else {
                    this.dispatchResult(authRecord, registrationResponse, authResult);
                }
            } catch (ControllerException controllerException) {
                String code = controllerException.getErrorCode();
                if (fylsn.d_2.a(784).equals(code) || fylsn.d_2.a(785).equals(code) || fylsn.d_2.a(786).equals(code) || fylsn.d_2.a(787).equals(code) || fylsn.d_2.a(788).equals(code)) {
                    // The exception is always rethrown; the flag only makes handleStep show an
                    // alert instead of ending the dialog.
                    this.errorHandled = true;
                }
                throw controllerException;
            } catch (FakeException fakeException) {
                this.onFinish();
            }
        }
    }

    /**
     * Command 30 shows the password change screen when direct display is on, and otherwise starts
     * the message task. Command 31 starts the request task built from the challenge key. Any other
     * command returns home. Both task kinds start under the MessageDisplayTask class name with
     * their own message tag.
     */
    private void handleRequestAction(int commandId) throws ControllerException {
        String setupMsg = fylsn.d_2.a(789);
        String secureMsg = fylsn.d_2.a(790);
        try {
            String tag;
            String message;
            BaseTask task;
            if (commandId == 30) {
                if (ScreenFlags.isDirectDisplay()) {
                    ConfigManager.getInstance().prepareDisplay();
                    this.context.showScreen(ScreenBuilder.buildPasswordChangeScreen(this.config));
                    return;
                }
                task = this.buildMessageTask();
                tag = setupMsg;
                message = this.config.getMessage(tag).getText();
            } else if (commandId == 31) {
                task = this.buildRequestTask();
                tag = secureMsg;
                message = this.config.getMessage(tag).getText();
            } else {
                this.resetAndNavigate();
                ConfigManager.getInstance().returnHome();
                return;
            }
            task.start(MessageDisplayTask.class.getName(), message, tag);
        } catch (FakeException fakeException) {
            this.onFinish();
        }
    }

    /**
     * Processes the record stored under the NOTIFICATION origin with keyIndex, then removes it
     * from the context so it cannot be used twice. The response, challenge key and two label parts
     * become task parameters. Setting taskLaunched lets onFinish in state 47 return home.
     */
    private MessageDisplayTask buildMessageTask() {
        ContextDataManager.Type type = ContextDataManager.Type.SECURE_CHANNEL_MESSAGE;
        AuthRecordData authRecord = (AuthRecordData) ContextDataManager.get(type, ContextDataManager.Origin.NOTIFICATION);
        String transactionMessage = this.context.getParameter(2);
        TransactionResult transactionData = TransactionHelper.processTransaction(transactionMessage, this.config, authRecord, this.keyIndex, this.config.isProtected());
        ContextDataManager.remove(type);
        Coordinates values = this.config.getCache().create();
        TextUtils2.putParam(values, fylsn.d_2.a(775), transactionData.getResponse());
        TextUtils2.putParam(values, fylsn.d_2.a(776), this.challengeKey);
        String label = ConfigManager.getInstance().getSelectedProfile().getLabel();
        // Example: a label that splits into "A" and "B" gives A as the first part and B as the
        // second. A label that does not split gives the whole label and fallbackValue. A null
        // label adds neither parameter.
        if (label != null) {
            String[] fields = label.split(fylsn.d_2.a(777));
            String secondKey = fylsn.d_2.a(778);
            String firstKey = fylsn.d_2.a(779);
            if (fields.length > 1) {
                TextUtils2.putParam(values, firstKey, fields[0]);
                TextUtils2.putParam(values, secondKey, fields[1]);
            } else {
                TextUtils2.putParam(values, firstKey, fields[0]);
                TextUtils2.putParam(values, secondKey, this.fallbackValue);
            }
        }
        MessageDisplayTask targetTask = new MessageDisplayTask(this.context, this.config, values);
        this.taskLaunched = true;
        return targetTask;
    }

    /**
     * The challenge key is encoded with the named charset and turned into hex. The result is
     * then decoded against the selected profile to fill the address.
     */
    private MessageDisplayTask buildRequestTask() throws ControllerException {
        // Unlike buildMessageTask, this task is given fresh coordinates from the config's
        // secondary address.
        Coordinates address = this.config.getSecondaryAddress().create();
        try {
            byte[] buffer = this.challengeKey.getBytes(fylsn.d_2.a(780));
            AuthRecordData recordKey = ErrorMessages.decodeRecord(ConfigManager.getInstance().getSelectedProfile(), ByteStringUtils.encode(buffer));
            TextUtils2.putParam(address, fylsn.d_2.a(781), recordKey.encoded);
        } catch (UnsupportedEncodingException exception) {
            String string = fylsn.d_2.a(782);
            throw new ControllerException(string, this.config.getError(string).getText());
        }
        MessageDisplayTask targetTask = new MessageDisplayTask(this.context, this.config, address);
        return targetTask;
    }

    @Override
    public void begin() {
        // The security check runs only when the screen flag is on and the config is protected;
        // otherwise proceed runs at once.
        if (ScreenFlags.isSecurityCheckEnabled() && this.config.isProtected()) {
            this.launchSecurityCheck();
        } else {
            this.proceed();
        }
    }

    /**
     * Also puts this instance into dialog mode for good, since inDialog is never reset here.
     */
    public void setDialogCode(String dialogCode) {
        this.inDialog = true;
        this.dialogCode = dialogCode;
    }

    /**
     * processResponse overwrites this for body type 3 records with the value from the server
     * context.
     */
    public void setChallengeKey(String keyData) {
        this.challengeKey = keyData;
    }

    /**
     * In secure mode, proceed stores this value under the NOTIFICATION origin, and
     * handleActionNotification later replaces the field with the stored value.
     */
    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    /**
     * Makes processResponse read the server message and makes proceed start registration.
     */
    public void markSecureMode() {
        this.secureMode = true;
    }
}
