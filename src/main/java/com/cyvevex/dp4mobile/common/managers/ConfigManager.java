package com.cyvevex.dp4mobile.common.managers;

import android.net.Uri;
import android.os.SystemClock;
import android.view.View;

import app.ui.controller.screen.host.ScreenHost;

import com.cyvevex.digipass.sdk.utils.utilities.codec.AuthRecordData;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.flow.FlowController;
import com.cyvevex.dp4mobile.common.managers.flow.ProfileRenameHandler;
import com.cyvevex.dp4mobile.common.managers.flow.RegistrationOperation;
import com.cyvevex.dp4mobile.common.managers.flow.ResultController;
import com.cyvevex.dp4mobile.common.managers.flow.SecureChannelFlow;
import com.cyvevex.dp4mobile.common.managers.flow.SectionFlow;
import com.cyvevex.dp4mobile.common.managers.flow.DetailsFlow;
import com.cyvevex.dp4mobile.common.managers.flow.TransactionController;
import com.cyvevex.dp4mobile.common.managers.flow.PendingTransactionController;
import com.cyvevex.dp4mobile.common.managers.tasks.BaseTask;
import com.cyvevex.dp4mobile.common.managers.tasks.InfoLoadTask;
import com.cyvevex.dp4mobile.common.models.account.Account;
import com.cyvevex.dp4mobile.common.models.config.office.OfficeLocation;
import com.cyvevex.dp4mobile.common.models.profile.Profile;
import com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates;
import com.cyvevex.dp4mobile.common.models.schema.config.ClientConfig;
import com.cyvevex.dp4mobile.common.models.schema.config.DisplayConfig;
import com.cyvevex.dp4mobile.common.models.sections.group.ModelSection;
import com.cyvevex.dp4mobile.common.models.screen.ScreenBuilder;
import com.cyvevex.dp4mobile.common.models.screen.ScreenFlags;
import com.cyvevex.dp4mobile.common.models.screen.ScreenModel;
import com.cyvevex.dp4mobile.common.models.screen.SectionFactory;

/**
 * The controller the screens hand their commands to. The installed implementation decides on
 * which thread a command runs by overriding handleCommand; the screens call onCommand.
 */
public abstract class ConfigManager implements View.OnClickListener {
    public static ConfigManager instance;
    private static long lastUserActivity;

    /** The screen the controller draws on. */
    protected ScreenHost screenHost;
    /** The screen shown last, until the session is reset. */
    protected ScreenModel currentScreen;
    /** The activation link the app was opened with, for the start to activate from. */
    protected String pendingUrl;

    public static ConfigManager getInstance() {
        return instance;
    }

    /**
     * Entry point for a command chosen on screen; goes through the (overridden) handleCommand.
     */
    public void onCommand(int commandId) {
        handleCommand(commandId);
    }

    /**
     * Runs a command; the installed implementation calls this off the UI thread. 18 shows the
     * start screen (or, opened by another app with a message, answers it), 20 (the session timed
     * out) shows it again, 802 answers the push notification selected; any other command goes to
     * the current flow, or starts the flow of the screen shown. Without a screen to draw on (none
     * set yet) a command does nothing.
     */
    public void handleCommand(int commandId) {
        if (screenHost == null) {
            return;
        }
        openSession();
        if (commandId == 18 && pendingUrl != null) {
            startDialog();
        } else if (commandId == 18 || commandId == 20) {
            currentFlow = null;
            showStart();
        } else if (commandId == 802) {
            startNotification();
        } else if (currentFlow != null) {
            currentFlow.handleStep(commandId);
        } else {
            startFlow(commandId);
        }
    }

    /**
     * The start screen of the current profile, or, while no profile is activated, the main menu
     * (which offers the activation).
     */
    public void showStart() {
        showScreen(SessionManager.getSession() != null ? ScreenBuilder.buildStartScreen()
                : ScreenBuilder.buildAccountListScreen());
    }

    /** Hands the screen to the host; it stays the current screen until the session is reset. */
    public void showScreen(ScreenModel screen) {
        currentScreen = screen;
        screenHost.displayScreen(screen);
    }

    public ScreenModel getCurrentScreen() {
        return currentScreen;
    }

    public void setScreenHost(ScreenHost host) {
        screenHost = host;
    }

    public void setPendingUrl(String url) {
        pendingUrl = url;
    }

    /**
     * The pick of a choice goes to the flow that offered it (off the UI thread, through
     * handleSecondaryCommand); without a flow it is the command of its weight (17 OK, 0 cancel).
     */
    public void selectChoice(int weight) {
        if (currentFlow != null) {
            handleSecondaryCommand(weight);
        } else {
            onCommand(weight);
        }
    }

    /**
     * A message closed by the user ends the flow's step (off the UI thread, through
     * cancelCommand); without a flow the current screen is shown afresh.
     */
    public void onMessageCancelled() {
        if (currentFlow != null) {
            if (!cancelling) {
                cancelCommand();
            }
        } else if (currentScreen != null) {
            screenHost.displayScreen(currentScreen);
        }
    }

    /**
     * Forgets the current screen and the values handed between flows, but for those a selected
     * notification handed on for its command (802); restoring the state puts the host back in its
     * first state (0).
     */
    public void resetSession(boolean restoreState) {
        currentScreen = null;
        ContextDataManager.clearExcept(ContextDataManager.Origin.NOTIFICATION);
        if (restoreState && screenHost != null) {
            screenHost.setState(0);
        }
    }

    /** Before the app ends: the tasks are cancelled, the session is reset and the screen let go. */
    public void shutdown() {
        BaseTask.cancelAll();
        resetSession(false);
        screenHost = null;
    }

    /** The user touched the screen: the inactivity timeout starts again. */
    public static void onUserActivity() {
        lastUserActivity = SystemClock.uptimeMillis();
    }

    /** When the user last touched the screen (uptime milliseconds). */
    public static long getLastUserActivity() {
        return lastUserActivity;
    }

    /** A choice of the current flow (the weight of the entry picked). */
    public void handleSecondaryCommand(int commandId) {
        if (currentFlow != null) {
            currentFlow.onResult(commandId);
        }
    }

    /** The message or task of the current flow has ended. */
    public void cancelCommand() {
        if (currentFlow != null) {
            currentFlow.onFinish();
        }
    }

    public void onOfficeLocationOpened() {
    }

    /** The device's id and the app's version. */
    public DeviceIdManager getDeviceInfo() {
        return DeviceIdManager.instance;
    }

    /** Configured: the screens also list hidden sections and show the values given to forms. */
    public boolean isShowAll() {
        return ScreenFlags.on("showAll");
    }

    /** Configured: how far ahead of now the timeout screen's date and time start. */
    public int getTimeoutSeconds() {
        return ScreenFlags.number("timeoutSeconds");
    }

    /** Configured: a menu entry is shown as a new option holding only the configured title. */
    public static boolean isOptionCopyEnabled() {
        return ScreenFlags.on("optionCopy");
    }

    // The flows: created from the commands of the screens shown without one, attached, started,
    // and handed what follows. The names the flows call them by are kept as aliases.

    /** Set while a task runs (prepareTask to finishTask): a flow leaves its screen alone then. */
    public boolean locked;
    /** An error shown by the controller itself (it shows none): TransactionController ends nothing. */
    public boolean errorShown;
    /** A cancel pending (none is kept): PendingTransactionController ends nothing. */
    public boolean cancelPending;
    /** Set while a task's progress box is taken away, which is no message the user closed. */
    public boolean cancelling;

    /** The flow the commands, choices and ends of messages go to; null between flows. */
    protected FlowController currentFlow;
    /** The account being added (ResultController), else the one chosen. */
    private Account currentAccount;
    private boolean sessionOpen;

    /**
     * The session store (profiles, accounts) is opened before the first command, with the
     * device's id as its password.
     */
    private void openSession() {
        try {
            if (!sessionOpen) {
                SessionManager.getInstance().open(SessionManager.getInstance().getName(), getDeviceInfo().getDeviceId());
                sessionOpen = true;
            }
        } catch (Exception e) {
            screenHost.showMessage(SectionFactory.buildErrorResult(new ControllerException(e.getMessage(), e), true));
        }
    }

    /**
     * A command of a screen shown without a flow. The home list (1) opens an operation (100+i,
     * TransactionController), the pending transactions (8, PendingTransactionController), a secure
     * channel (500+i, scanned) and the records menu (9). The records menu (2) opens the code from
     * the PIN (19, RegistrationOperation), the choice of a profile for a new account (25,
     * ResultController), the renaming of the profile (26), the model sections of the token
     * (11 to 15: SectionFlow, or DetailsFlow for the sub-groups' entry 14 and a group without
     * sections) and the server's message (16, InfoLoadTask). The
     * start screen (19) is the code from the PIN's own. Anything else shows the home list.
     */
    private void startFlow(int id) {
        int state = screenHost.getState();
        FlowController flow;
        if (state == 19) {
            attach(new RegistrationOperation(screenHost));
            currentFlow.handleStep(id);
            return;
        } else if (state == 1 && id >= 100 && id < 500) {
            flow = new TransactionController(screenHost, id - 100);
        } else if (state == 1 && id == 8) {
            flow = new PendingTransactionController(first(DisplayConfig.class), screenHost);
        } else if (state == 1 && id >= 500 && id < 600) {
            flow = new SecureChannelFlow(screenHost, (ClientConfig) AppContext.getInstance().getResults().getItems().get(id - 500));
        } else if (state == 1 && id == 9) {
            showMainMenu(false);
            return;
        } else if (state == 2 && id == 19) {
            flow = new RegistrationOperation(screenHost);
        } else if (state == 2 && id == 25) {
            currentAccount = new Account();
            flow = new ResultController(screenHost);
        } else if (state == 2 && id == 26) {
            flow = new ProfileRenameHandler(screenHost);
        } else if (state == 2 && id == 16) {
            FlowController.start(new InfoLoadTask(screenHost));
            return;
        } else if (state == 2 && id >= 11 && id <= 15) {
            flow = AppContext.getInstance().getGroup().usesSections() && id != 14 ? new SectionFlow(screenHost) : new DetailsFlow(screenHost);
        } else {
            goHome();
            return;
        }
        attach(flow);
        flow.begin();
    }

    /** The first configured item of this kind in the home list's items. */
    private static <T> T first(Class<T> type) {
        for (Object item : AppContext.getInstance().getResults().getItems()) {
            if (type.isInstance(item)) {
                return type.cast(item);
            }
        }
        return null;
    }

    /**
     * Opened by another app with a message (the link's last part): it is answered in dialog mode
     * and the answer handed back to that app.
     */
    private void startDialog() {
        SecureChannelFlow flow = new SecureChannelFlow(screenHost, first(ClientConfig.class));
        flow.setDialogCode(Uri.parse(pendingUrl).getLastPathSegment());
        pendingUrl = null;
        attach(flow);
        flow.begin();
    }

    /**
     * The push notification selected (Platform.selectNotification): the secure-channel message
     * it announces is fetched with its challenge key and answered.
     */
    private void startNotification() {
        Platform.setNotificationPending(false);
        SecureChannelFlow flow = new SecureChannelFlow(screenHost, first(ClientConfig.class));
        flow.setChallengeKey((String) ContextDataManager.get(ContextDataManager.Type.CHALLENGE_KEY, ContextDataManager.Origin.NOTIFICATION));
        flow.setActionId((String) ContextDataManager.get(ContextDataManager.Type.SECURE_CHANNEL_ACTION_ID, ContextDataManager.Origin.NOTIFICATION));
        flow.markSecureMode();
        attach(flow);
        flow.begin();
    }

    /**
     * An activation code scanned (secure channel): its data make the new profile, whose model
     * section of the category (else the first) then goes on to the PIN protection and the first
     * code.
     */
    public void startActivation(AuthRecordData record, String category, ScreenHost host, int index) {
        ContextDataManager.put(record.body, ContextDataManager.Type.FULL_ACTIVATION_DATA, ContextDataManager.Origin.SERVER);
        SectionFlow flow = AppContext.getInstance().getGroup().usesSections() ? new SectionFlow(host) : new DetailsFlow(host);
        for (ModelSection section : AppContext.getInstance().getGroup().getModels()) {
            if (category.equalsIgnoreCase(section.getName())) {
                flow.selectedItem = section;
            }
        }
        attach(flow);
        flow.begin();
    }

    public FlowController getCurrentFlow() {
        return currentFlow;
    }

    /** The flow the commands go to from now on. */
    public void attach(FlowController flow) {
        currentFlow = flow;
    }

    /** The flow has ended: the next command starts the flow of its screen. */
    public void resetState(ScreenHost host) {
        currentFlow = null;
    }

    public ScreenHost getActiveHost() {
        return screenHost;
    }

    /** The tasks report to this host from now on. */
    public void navigateTo(ScreenHost host) {
        setScreenHost(host);
    }

    // Navigation

    /** The home list: the operations, the pending transactions, the secure channels. */
    public void goHome() {
        showScreen(ScreenBuilder.buildHistoryScreen());
    }

    /** The records menu (settings). */
    public void showMainMenu(boolean unused) {
        showScreen(ScreenBuilder.buildAccountListScreen());
    }

    /** Back from a flow: to the home list it was started from. */
    public void goBack() throws ControllerException {
        goHome();
    }

    public void showHome() throws ControllerException { goHome(); }
    public void returnHome() { goHome(); }
    public void openList() { goHome(); }
    public void refresh() { goHome(); }
    public void closeFlow() { goHome(); }
    public void finishFlow() { goHome(); }
    public void closeOperation() { goHome(); }
    public void exitFlow(boolean done) throws ControllerException { goHome(); }
    public void finish() throws ControllerException { goHome(); }
    public void showCompletion() throws ControllerException { goHome(); }
    public void openStart(boolean unused) { showStart(); }
    public void openSettings(boolean unused) { showMainMenu(unused); }

    /** The next screen comes at once: a progress box left by a task is taken away. */
    public void prepareDisplay() {
        screenHost.dismissProgress();
    }

    public void showLoading() { prepareDisplay(); }
    public void resetNavigation() { prepareDisplay(); }

    /** Opens the request's address outside the app (its primary address). */
    public void startRequest(Coordinates request) throws ControllerException {
        openOfficeLocation(new OfficeLocation(request.getPrimary()));
    }

    public void submit(Coordinates request) throws ControllerException { startRequest(request); }
    public void navigate(Coordinates request) throws ControllerException { startRequest(request); }
    public void openAccount(Coordinates request) throws ControllerException { startRequest(request); }

    /** Done on the model sections: the profile being set up, if any, is kept; home follows. */
    public void submit(Profile profile, ScreenHost host) {
        if (profile != null) {
            SessionManager.getStore().addProfile(profile);
            SessionManager.getInstance().save();
        }
        goHome();
    }

    // Tasks

    public void prepareTask() {
        locked = true;
    }

    public void finishTask() {
        locked = false;
    }

    /** A task's results are in: its progress box is taken away. */
    public void repopulate() {
        screenHost.dismissProgress();
    }

    /** The service check has passed: the flows waiting for it go on (InitWaitTask). */
    public void continueFlow() {
        WorkerPool.instance().add();
    }

    public ConfigManager getNavigator() {
        return this;
    }

    public void setBusy(boolean busy) {
        locked = busy;
    }

    // Profiles, accounts, the session

    /** The profile the flows work with: the store's current one. */
    public Profile getProfile() {
        return SessionManager.getStore().getCurrent();
    }

    public void setProfile(Profile profile) {
        SessionManager.getStore().setCurrent(profile);
    }

    public Profile getCurrentProfile() { return getProfile(); }
    public Profile getSelectedProfile() { return getProfile(); }
    public void setSelectedProfile(Profile profile) { setProfile(profile); }

    public Account getCurrentAccount() {
        return currentAccount;
    }

    public void setCurrent(Account account) {
        currentAccount = account;
    }

    public void selectAccount(Profile profile) { setProfile(profile); }

    /** The user of the current token (the label of its activation data). */
    public String getUserId() {
        return SessionManager.getSession().getLabel();
    }

    public int getMode() {
        return ScreenFlags.getMode();
    }

    public abstract String getExtraText();

    public abstract String getPrimaryText();

    public abstract String getSecondaryText();

    public abstract byte readConfigurationStatus() throws ControllerException;

    public abstract void incrementPendingCount();

    public abstract void resetPendingCount();

    public abstract boolean acquireIfIdle();

    public abstract void decrementPendingCount();

    public abstract boolean hasRequiredFeature();

    public abstract void openOfficeLocation(OfficeLocation officeLocation) throws ControllerException;
}
