/*
 * Runs the pending-transaction flow: it gets a value through an optional PIN or challenge step,
 * starts a TransactionFetchTask, lets the user pick a transaction, builds a response for it and
 * either submits it or first shows a confirmation screen. Entry goes from begin through proceed
 * and onCompleted into showOtpPrompt, and every later user choice comes back through onOtherState,
 * which dispatches on the context's current state. The handlers pass data to each other through
 * ContextDataManager's TRANSACTION_LIST, SELECTED_TRANSACTION and RESPONSE slots, so a selection
 * needs the list already stored, and a confirmation needs both the selection and the response.
 * Four static flags are shared by all instances and steer onFinish, and the constructor resets
 * three of them. Failures surface as ControllerException and are shown through showError, while
 * FakeException from the PIN step ends the flow through onFinish.
 */
package com.cyvevex.dp4mobile.common.managers.flow;

import com.cyvevex.digipass.sdk.utils.utilities.codec.AuthRecordData;
import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.exceptions.FakeException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.ChallengeManager;
import com.cyvevex.dp4mobile.common.managers.ConfigManager;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.ErrorMessages;
import com.cyvevex.dp4mobile.common.managers.Platform;
import com.cyvevex.dp4mobile.common.managers.PromptController;
import com.cyvevex.dp4mobile.common.managers.RequestBuilder;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.managers.ValueGuard;
import com.cyvevex.dp4mobile.common.managers.tasks.BaseTask;
import com.cyvevex.dp4mobile.common.managers.tasks.TransactionFetchTask;
import com.cyvevex.dp4mobile.common.managers.tasks.TransactionListTask;
import com.cyvevex.dp4mobile.common.models.account.Account;
import com.cyvevex.dp4mobile.common.models.schema.config.DisplayConfig;
import com.cyvevex.dp4mobile.common.models.schema.config.Validator;
import com.cyvevex.dp4mobile.common.models.screen.ScreenBuilder;
import com.cyvevex.dp4mobile.common.models.screen.ScreenFlags;
import com.cyvevex.dp4mobile.common.models.screen.SectionFactory;
import com.cyvevex.dp4mobile.common.models.transaction.Transaction;
import com.cyvevex.dp4mobile.common.models.transaction.TransactionEntry;
import com.cyvevex.dp4mobile.common.utils.SessionInfo;

import java.util.List;
import java.util.Map;

import app.ui.controller.screen.host.ScreenHost;
import core.app.auth.otp.MessageParser;
import sdk.core.display.detail.DisplayDetail;
import sdk.core.token.data.model.TransactionResult;
import lombok.SneakyThrows;

/**
 * Builds on SelectionFlow, whose context, resetAndNavigate and onFinish are used as the fallback
 * for several states.
 */
public class PendingTransactionController extends SelectionFlow {

    /**
     * Static, so it is shared across instances and the constructor leaves it untouched. When set,
     * onFinish does nothing in state 20 and skips the last-resort navigation in states 8, 13 and
     * 39.
     */
    public static boolean skipUpdate;
    /**
     * When set, onFinish in states 8, 13 and 39 redisplays the transaction list before any other
     * rule applies. onFinish clears it in its finally block, so it affects one call at most.
     */
    public static boolean pendingCancel;
    /**
     * Read by onFinish in state 7: true sends the user home, false defers to SelectionFlow's
     * onFinish.
     */
    public static boolean needsRefresh;
    /**
     * Set by handleChoice around PIN verification and response building, so an onFinish that
     * arrives meanwhile in states 8, 13 or 39 defers to SelectionFlow. If that work throws, the
     * flag stays set until something resets it, such as this class's constructor.
     */
    public static boolean inProgress;
    /**
     * Source of labels, validator settings, level, size and the visible, enabled and dirty flags
     * that choose between the screens.
     */
    private final DisplayConfig config;

    public PendingTransactionController(DisplayConfig config, ScreenHost listener) {
        super(listener);
        this.config = config;
        // Starts each new controller with cleared shared flags; skipUpdate keeps whatever value it
        // had before.
        needsRefresh = false;
        inProgress = false;
        pendingCancel = false;
    }

    // Always throws; with no message in the entry, state 0 is moved to 31 first.
    private void showFailure(String fallbackMessage, Map.Entry<Integer, String> result) throws ControllerException {
        if (ByteStringUtils.isNullOrEmpty(result.getValue())) {
            if (this.context.getState() == 0) {
                this.context.setState(31);
            }
            throw new ControllerException(fallbackMessage);
        } else {
            throw new ControllerException(result.getValue());
        }
    }

    /**
     * Runs the PIN step through TransactionHelper.processTransaction, with input 2 from the
     * context as the fallback value, then shows a details screen. The validator's grouping flag,
     * group pattern and amount limit are passed to the screen builder. A FakeException from the
     * PIN step propagates to the caller.
     */
    private void showTransactionResult(DisplayDetail message, AuthRecordData record) {
        TransactionResult response = TransactionHelper.processTransaction(this.context.getInput(2), this.config, record, message.getKeyIndex(), this.config.getVisible());
        Validator validator = this.config.getValidator();
        this.context.showScreen(ScreenBuilder.buildDetailsScreen(this.config, message, response, false, validator.isTxGrouped(), validator.getTxGroupPattern(), validator.getAmountLimit()));
    }

    /**
     * A stored, non-empty list brings back the multi-item picker. A missing or empty list resets
     * navigation and shows home, and a ControllerException from showHome becomes an error screen.
     */
    private void showTransactionList() {
        List transactions = ((List) ContextDataManager.get(ContextDataManager.Type.TRANSACTION_LIST));
        if (transactions != null && !transactions.isEmpty()) {
            this.context.showScreen(ScreenBuilder.buildMultiItemScreen(this.config, transactions));
        } else {
            this.resetAndNavigate();
            try {
                ConfigManager.getInstance().showHome();
            } catch (ControllerException e) {
                this.context.showError(SectionFactory.errorResult(e));
            }
        }
    }

    /**
     * Used in states 13 and 46. It stores the picked transaction as SELECTED_TRANSACTION, which
     * later handlers read, and then decides the next screen through handleTransactionSelected.
     */
    private void selectTransaction(int choice) throws ControllerException {
        // Choice 0 (and the other buttons) go home. Item choices start at 200: 200 picks index 0 and
        // 203 picks index 3.
        if (choice < 200) {
            this.resetAndNavigate();
            ConfigManager.getInstance().goHome();
            return;
        }
        // A choice beyond the list size makes List.get throw IndexOutOfBoundsException, which is
        // not caught here.
        Transaction transaction = (Transaction) ((List) ContextDataManager.get(ContextDataManager.Type.TRANSACTION_LIST)).get(choice - 200);
        ContextDataManager.clear(ContextDataManager.Type.SELECTED_TRANSACTION);
        ContextDataManager.put(transaction, ContextDataManager.Type.SELECTED_TRANSACTION);
        this.handleTransactionSelected(transaction);
    }

    @SneakyThrows
    private void handleChoice(int choice) {
        Transaction transaction = ((Transaction) ContextDataManager.get(ContextDataManager.Type.SELECTED_TRANSACTION));
        // Choice 0 steps back: with a single transaction it goes home, otherwise the picker is
        // shown again from the stored list.
        if (choice == 0) {
            List transactions = ((List) ContextDataManager.get(ContextDataManager.Type.TRANSACTION_LIST));
            if (transactions.size() == 1) {
                this.resetAndNavigate();
                ConfigManager.getInstance().goHome();
            } else {
                this.context.showScreen(ScreenBuilder.buildMultiItemScreen(this.config, transactions));
            }
        } else if (choice == 31) {
            this.showTransactionDetails(transaction.getId());
        } else if (this.config.getDirty()) {
            inProgress = true;
            AuthRecordData record = MessageParser.parse(transaction.getRecord()).getRecord();
            DisplayDetail message = TransactionHelper.readResponse(record, this.config);
            if (this.config.getValidator().requiresConfirm()) {
                this.showTransactionResult(message, record);
            } else {
                this.showResult(record, message.getKeyIndex());
            }
            inProgress = false;
        } else {
            // Otherwise the response is built from field values. The array is sized by the
            // field-length count for the config level, and each entry with index n > 0 fills slot
            // n-1: entries with indexes 1 and 3 fill slots 0 and 2 and leave slot 1 null. Entries
            // with index 0 are skipped, and an index above the count throws
            // ArrayIndexOutOfBoundsException.
            String[] fieldValues = new String[SessionManager.getSession().getFieldLengths(this.config.getLevel()).getCount()];
            for (TransactionEntry entry : transaction.getItems()) {
                if (entry.getIndex() > 0) {
                    fieldValues[entry.getIndex() - 1] = entry.getValue();
                }
            }
            inProgress = true;
            String value;
            // PIN step, following the same key rules as showOtpPrompt. Key 1 throws the returned
            // or fallback message, 2 raises FakeException, 3 asks for a remote value through
            // PromptController, and any other key uses the value that ChallengeManager stores for
            // the session's serial number. With no PIN required, or with ValueGuard blocked, input
            // 2 from the context is used.
            if (ScreenFlags.isPinRequired() && !ValueGuard.isBlocked()) {
                SessionInfo info = SessionManager.getSession();
                // The label set depends on the PIN mode: mode 0 uses one set of configuration
                // entries and every other mode uses the alternate set.
                String errorMessage = ScreenFlags.getPinMode() == 0 ? this.config.find(fylsn.d_2.a(545)).getValue() : this.config.find(fylsn.d_2.a(546)).getValue();
                Map.Entry<Integer, String> result = this.verifyPin(info, errorMessage);
                if (result.getKey().intValue() == 1) {
                    // throwVerificationError always throws, so control never reaches the return.
                    this.throwVerificationError(errorMessage, result);
                    return;
                }
                if (result.getKey().intValue() == 2) {
                    throw new FakeException();
                }
                if (result.getKey().intValue() == 3) {
                    String remoteLabel = ScreenFlags.getPinMode() == 0 ? this.config.get(fylsn.d_2.a(547)).getValue() : this.config.get(fylsn.d_2.a(548)).getValue();
                    Map.Entry<Integer, String> remoteResult = PromptController.instance.prompt(remoteLabel, this.config.lookup(fylsn.d_2.a(549)).getValue(), this.config.lookup(fylsn.d_2.a(550)).getValue());
                    if (remoteResult.getKey().intValue() == 1) {
                        this.throwVerificationError(errorMessage, remoteResult);
                        return;
                    }
                    if (remoteResult.getKey().intValue() == 2) {
                        throw new FakeException();
                    }
                    value = remoteResult.getValue();
                } else {
                    value = ChallengeManager.getInstance().get(info.getSerialNumber());
                    ValueGuard.check(value);
                }
            } else {
                value = this.context.getInput(2);
            }
            // Builds the response from the config level, the chosen value and the field values.
            // inProgress is cleared only once this succeeds.
            TransactionResult response = ErrorMessages.buildResponse(this.config, this.config.getLevel(), value, fieldValues, this.config.getVisible());
            inProgress = false;
            // If confirmation is required, the response is stored as RESPONSE for
            // handleResponseSelection in states 20 and 40, and an auth screen is shown. Otherwise
            // the response is submitted at once.
            if (this.config.getValidator().requiresConfirm()) {
                ContextDataManager.clear(ContextDataManager.Type.RESPONSE);
                ContextDataManager.put(response, ContextDataManager.Type.RESPONSE);
                this.context.showScreen(ScreenBuilder.buildAuthScreen(this.config, response));
            } else {
                this.showTransactionDone(response.getResponse(), transaction.getId());
            }
        }
    }

    // Always throws: uses the entry's message, or the fallback when it is empty.
    private void throwVerificationError(String fallbackMessage, Map.Entry<Integer, String> result) throws ControllerException {
        if (ByteStringUtils.isNullOrEmpty(result.getValue())) {
            throw new ControllerException(fallbackMessage);
        }
        throw new ControllerException(result.getValue());
    }

    /**
     * State 7. Choice 0 goes home. Any other choice reruns the PIN step and the fetch from
     * showOtpPrompt, seeded with input 2, and a FakeException there ends the flow through
     * onFinish.
     */
    private void handleAlternative(int choice) {
        if (choice == 0) {
            this.resetAndNavigate();
            ConfigManager.getInstance().goHome();
        } else {
            try {
                this.showOtpPrompt(this.context.getInput(2));
            } catch (FakeException e) {
                this.onFinish();
            }
        }
    }

    /**
     * States 20 and 40. Choice 10 submits the RESPONSE stored by handleChoice for the transaction
     * stored by selectTransaction, so both slots must already be filled. Any other choice goes
     * home.
     */
    private void handleResponseSelection(int choice) throws ControllerException {
        if (choice == 10) {
            TransactionResult response = (TransactionResult) ContextDataManager.get(ContextDataManager.Type.RESPONSE);
            Transaction transaction = (Transaction) ContextDataManager.get(ContextDataManager.Type.SELECTED_TRANSACTION);
            this.showTransactionDone(response.getResponse(), transaction.getId());
        } else {
            this.resetAndNavigate();
            ConfigManager.getInstance().goHome();
        }
    }

    /**
     * Submits without a confirmation screen. processTransaction runs the PIN step with input 2 as
     * fallback, and its response is sent with the selected transaction's id. A FakeException is
     * caught here and turned into onFinish rather than passed to the caller.
     */
    private void showResult(AuthRecordData record, int index) throws ControllerException {
        try {
            Transaction transaction = ((Transaction) ContextDataManager.get(ContextDataManager.Type.SELECTED_TRANSACTION));
            String input = this.context.getInput(2);
            this.showTransactionDone(TransactionHelper.processTransaction(input, this.config, record, index, this.config.getVisible()).getResponse(), transaction.getId());
        } catch (FakeException e) {
            this.onFinish();
        }
    }

    // =========================================================================
    // ==[ Implementations ]====================================================
    // =========================================================================

    @Override
    public void begin() {
        // In wizard mode, a visible or enabled configuration goes through the security check. Otherwise
        // the flow moves on through proceed.
        if (ScreenFlags.isWizardMode() && (this.config.getVisible() || this.config.getEnabled())) {
            this.launchSecurityCheck();
        } else {
            this.proceed();
        }
    }

    /**
     * Does nothing while ConfigManager's cancelPending is set. Otherwise the reaction depends on
     * the current state, and the finally block clears pendingCancel on every call, including the
     * short-circuited ones.
     */
    @Override
    public void onFinish() {
        try {
            if (!ConfigManager.getInstance().cancelPending) {
                switch (this.context.getState()) {
                    case 0:
                        this.resetAndNavigate();
                        ConfigManager.getInstance().goHome();
                        break;
                    case 1:
                        if (!ConfigManager.getInstance().cancelPending) {
                            this.resetAndNavigate();
                        }
                        break;
                    // State 20 returns to the transaction list, or to home if the list is empty,
                    // unless skipUpdate holds the screen.
                    case 20:
                        if (skipUpdate) break;
                        this.showTransactionList();
                        break;
                    // States 8, 13 and 39 apply the rules in this order. A pending cancel returns
                    // to the list. Confirmation mode or work in progress defers to SelectionFlow.
                    // Otherwise, unless skipUpdate is set, an online device resets navigation and
                    // goes back one step, and an offline one returns to the list.
                    case 8:
                    case 13:
                    case 39:
                        if (pendingCancel) {
                            this.showTransactionList();
                        } else if (this.config.getValidator().requiresConfirm() || inProgress) {
                            super.onFinish();
                        } else {
                            if (!skipUpdate) {
                                if (!ScreenFlags.isOffline()) {
                                    this.resetAndNavigate();
                                    ConfigManager.getInstance().goBack();
                                } else {
                                    this.showTransactionList();
                                }
                            }
                        }
                        break;
                    // State 7 goes home when needsRefresh is set; otherwise SelectionFlow handles
                    // it.
                    case 7:
                        if (needsRefresh) {
                            this.resetAndNavigate();
                            ConfigManager.getInstance().goHome();
                        } else {
                            super.onFinish();
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (ControllerException e) {
            // A ControllerException from any branch, such as goHome or goBack, is shown as an
            // error screen instead of propagating.
            this.context.showError(SectionFactory.errorResult(e));
        } finally {
            pendingCancel = false;
        }
    }

    /**
     * Tablets complete directly. Elsewhere, multi-account single-step mode with more than one
     * account shows the favorites screen. In every other multi-account case, the first stored
     * profile is selected before completing.
     */
    @Override
    public void proceed() {
        try {
            if (Platform.isTablet()) {
                this.onCompleted();
            } else if (ScreenFlags.isMultiAccount() && ScreenFlags.isSingleStep() && ScreenFlags.getAccountCount() > 1) {
                this.context.showScreen(ScreenBuilder.buildFavoritesScreen());
            } else {
                if (ScreenFlags.isMultiAccount()) {
                    ConfigManager.getInstance().selectAccount(SessionManager.getStore().getProfiles().get(0));
                }
                this.onCompleted();
            }
        } catch (ControllerException e) {
            // On failure the error is shown and navigation is reset, so the flow does not
            // continue.
            this.context.showError(SectionFactory.errorResult(e));
            this.resetAndNavigate();
        }
    }

    @Override
    public void selectDefault() {
        this.resetAndNavigate();
        ConfigManager.getInstance().goHome();
    }

    @Override
    public void onResult(int ignored) {

    }

    /**
     * Routes a user choice by the current state: 7 to handleAlternative, 8 and 39 to handleChoice,
     * 13 and 46 to selectTransaction, and 20 and 40 to handleResponseSelection. Any other state
     * ignores the choice.
     */
    @Override
    public void onOtherState(int choice) {
        try {
            switch (this.context.getState()) {
                case 7:
                    this.handleAlternative(choice);
                    break;
                case 8:
                    // handleChoice hides FakeException behind @SneakyThrows, so it has to be
                    // caught here explicitly to end the flow.
                    try {
                        this.handleChoice(choice);
                    } catch (FakeException e) {
                        this.onFinish();
                    }
                    break;
                case 13:
                    this.selectTransaction(choice);
                    break;
                case 20:
                    this.handleResponseSelection(choice);
                    break;
                case 39:
                    try {
                        this.handleChoice(choice);
                    } catch (FakeException e) {
                        this.onFinish();
                    }
                    break;
                case 40:
                    this.handleResponseSelection(choice);
                    break;
                case 46:
                    this.selectTransaction(choice);
                    break;
                default:
                    break;
            }
        } catch (ControllerException e) {
            // ControllerException from any handler, including those @SneakyThrows lets through
            // handleChoice, becomes an error screen.
            this.context.showError(SectionFactory.errorResult(e));
        }
    }


    /**
     * In empty state, only the confirmation screen is shown. Otherwise the PIN step and fetch
     * start with no preset input, so without a required PIN a null value is passed to the response
     * builder.
     */
    @Override
    public void onCompleted() throws ControllerException {
        if (ScreenFlags.isEmptyState()) {
            this.context.showScreen(ScreenBuilder.buildConfirmationScreen(this.config));
        } else {
            try {
                this.showOtpPrompt(null);
            } catch (FakeException e) {
                this.onFinish();
            }
        }
    }

    /**
     * Decides what follows a pick. If the config is not dirty, navigation history is reset and the
     * recipient list for the transaction is shown.
     */
    public void handleTransactionSelected(Transaction transaction) throws ControllerException {
        try {
            if (this.config.getDirty()) {
                AuthRecordData record = MessageParser.parse(transaction.getRecord()).getRecord();
                DisplayDetail message = TransactionHelper.readResponse(record, this.config);
                // An actionable message (not empty state and not display-only) goes to the details
                // screen when confirmation is required. Otherwise it goes to the transfer screen
                // when the challenge is displayed, and in the remaining case it is submitted
                // directly.
                if (!ScreenFlags.isEmptyState() && !message.isDisplayOnly()) {
                    if (this.config.getValidator().requiresConfirm()) {
                        this.showTransactionResult(message, record);
                    } else if (this.config.isChallengeDisplayed()) {
                        this.context.showScreen(ScreenBuilder.buildTransferScreen(this.config, message));
                    } else {
                        this.showResult(record, message.getKeyIndex());
                    }
                } else {
                    // In empty state, or for a display-only message, navigation history is reset
                    // before a screen is shown.
                    ConfigManager.getInstance().resetNavigation();
                    if (this.config.getValidator().requiresConfirm() && !ScreenFlags.isEmptyState() && !message.isDisplayOnly()) {
                        this.showTransactionResult(message, record);
                    } else {
                        this.context.showScreen(ScreenBuilder.buildTransferScreen(this.config, message));
                    }
                }
            } else {
                ConfigManager.getInstance().resetNavigation();
                this.context.showScreen(ScreenBuilder.buildRecipientListScreen(this.config, transaction));
            }
        } catch (FakeException e) {
            this.onFinish();
        }
    }

    /**
     * Picks the value for the fetch request. With a required, unblocked PIN, the PIN step replaces
     * the argument: the remote prompt supplies it on key 3, and ChallengeManager's stored value
     * otherwise. Key 1 goes to showFailure, which may move state 0 to 31 before throwing, and key
     * 2 raises FakeException.
     */
    @SneakyThrows
    private void showOtpPrompt(String input) {
        if (ScreenFlags.isPinRequired() && !ValueGuard.isBlocked()) {
            SessionInfo info = SessionManager.getSession();
            String errorMessage;
            if (ScreenFlags.getPinMode() == 0) {
                errorMessage = this.config.find(fylsn.d_2.a(555)).getValue();
            } else {
                errorMessage = this.config.find(fylsn.d_2.a(556)).getValue();
            }
            Map.Entry<Integer, String> result = this.verifyPin(info, errorMessage);
            if (result.getKey().intValue() == 1) {
                this.showFailure(errorMessage, result);
                return;
            }
            if (result.getKey().intValue() == 2) {
                throw new FakeException();
            }
            if (result.getKey().intValue() == 3) {
                String remoteLabel;
                if (ScreenFlags.getPinMode() == 0) {
                    remoteLabel = this.config.get(fylsn.d_2.a(557)).getValue();
                } else {
                    remoteLabel = this.config.get(fylsn.d_2.a(558)).getValue();
                }
                Map.Entry<Integer, String> remoteResult = PromptController.instance.prompt(remoteLabel, this.config.lookup(fylsn.d_2.a(559)).getValue(), this.config.lookup(fylsn.d_2.a(560)).getValue());
                if (remoteResult.getKey().intValue() == 1) {
                    this.showFailure(errorMessage, remoteResult);
                    return;
                }
                if (remoteResult.getKey().intValue() == 2) {
                    throw new FakeException();
                }
                input = remoteResult.getValue();
            } else {
                input = ChallengeManager.getInstance().get(info.getSerialNumber());
                ValueGuard.check(input);
            }
        }
        // Builds the request from the config size and enabled flag with no field values, then
        // starts TransactionFetchTask with the response text. The task's label is read from the
        // config under the same key that is passed to start.
        TransactionResult response = ErrorMessages.buildResponse(this.config, this.config.getSize(), input, null, this.config.getEnabled());
        BaseTask task = new TransactionFetchTask(this.config, this.context, response.getResponse());
        String labelKey = fylsn.d_2.a(561);
        String label = this.config.get(labelKey).getValue();
        task.start(TransactionFetchTask.class.getName(), label, labelKey);
    }

    /**
     * Clears the stored list before the task starts. Until something stores a new list,
     * showTransactionList treats the missing list as a reason to go home.
     */
    private void showTransactionDetails(String transactionId) {
        ContextDataManager.clear(ContextDataManager.Type.TRANSACTION_LIST);
        BaseTask task = new TransactionListTask(this.config, this.context, transactionId);
        String labelKey = fylsn.d_2.a(562);
        String label = this.config.get(labelKey).getValue();
        task.start(TransactionListTask.class.getName(), label, labelKey);
    }

    /**
     * Submits a response. The stored list is cleared first. With an async validator, a
     * TransactionListTask carries the response and id. Otherwise navigation is reset and the user
     * is sent to a request built by RequestBuilder.
     */
    private void showTransactionDone(String response, String transactionId) throws ControllerException {
        ContextDataManager.clear(ContextDataManager.Type.TRANSACTION_LIST);
        if (this.config.getValidator().isAsync()) {
            BaseTask task = new TransactionListTask(this.config, this.context, response, transactionId);
            String labelKey = fylsn.d_2.a(563);
            String label = this.config.get(labelKey).getValue();
            task.start(TransactionListTask.class.getName(), label, labelKey);
        } else {
            this.resetAndNavigate();
            ConfigManager.getInstance().navigate(RequestBuilder.buildRequest(this.config, response, transactionId));
        }
    }

    /**
     * Collects labels and configuration values for the current PIN mode and calls
     * ChallengeManager.authenticate. hasChallenge is true only when the settings are enabled and a
     * non-empty value is stored for the session's serial number; a null value short-circuits
     * before isEmpty. Callers throw on key 1, raise FakeException on 2, prompt remotely on 3, and
     * use the stored value on any other key.
     */
    private Map.Entry<Integer, String> verifyPin(SessionInfo info, String errorMessage) {
        String pinLabel;
        if (ScreenFlags.getPinMode() == 0) {
            pinLabel = this.config.get(fylsn.d_2.a(551)).getValue();
        } else {
            pinLabel = this.config.get(fylsn.d_2.a(552)).getValue();
        }
        String extraConfig = this.config.lookup(fylsn.d_2.a(553)).getValue();
        boolean hasChallenge = AppContext.getInstance().getSettings().isEnabled() && ChallengeManager.getInstance().get(info.getSerialNumber()) != null && !ChallengeManager.getInstance().get(info.getSerialNumber()).isEmpty();
        ChallengeManager challengeManager = ChallengeManager.getInstance();
        int pinMode = ScreenFlags.getPinMode();
        String configValue = this.config.lookup(fylsn.d_2.a(554)).getValue();
        return challengeManager.authenticate(pinLabel, pinMode, configValue, errorMessage, extraConfig, hasChallenge);
    }
}
