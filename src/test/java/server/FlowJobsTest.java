package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import app.dp.core.CommandDispatcher;
import app.dp.core.SecureKeyValueStore;
import app.ui.controller.screen.host.ScreenHost;

import com.cyvevex.digipass.mobile.android.views.activities.DigipassActivity;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.ConfigManager;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.Platform;
import com.cyvevex.dp4mobile.common.managers.PushNotificationManager;
import com.cyvevex.dp4mobile.common.managers.ServiceGateway;
import com.cyvevex.dp4mobile.common.managers.SessionActivator;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.managers.flow.SecureChannelFlow;
import com.cyvevex.dp4mobile.common.managers.tasks.BaseTask;
import com.cyvevex.dp4mobile.common.managers.tasks.RetryingSyncTask;
import com.cyvevex.dp4mobile.common.models.content.element.StyledText;
import com.cyvevex.dp4mobile.common.models.profile.Profile;
import com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates;
import com.cyvevex.dp4mobile.common.models.schema.config.DisplayConfig;
import com.cyvevex.dp4mobile.common.models.screen.field.ItemSpec;
import com.cyvevex.dp4mobile.common.models.screen.field.TextItem;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import strings.StringDecoder;

/**
 * The user's jobs through the controller, its flows and the activity, against the server
 * stand-in. The activity draws no screen here (hidden inflater name), so what the user types in a
 * screen's fields is handed over by a host standing over the activity; the PIN dialog, the
 * choices, messages and scans are the activity's own.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowJobsTest {
    private BankServer server;
    private BankServer.User alice;
    private Profile profile;
    private DigipassActivity activity;
    private final Map<Integer, String> typed = new HashMap<>();
    private ScreenHost host;

    static String key(int n) {
        return StringDecoder.decode(n);
    }

    @Before
    public void start() throws Exception {
        shadowOf(Looper.getMainLooper()).idle(); // the configuration load the start posts
        // the device's id, the session store's password, under its hidden key
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), key(500), "a1b2c3d4");
        server = BankServer.start();
        alice = server.enrol("alice", "1234", "");
        profile = activate(alice);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(key(12), key(1847));
        Intent open = new Intent(key(239)).setType("application/vnd.btultrasign.push").putExtra(key(237), "push")
                .putExtra(key(240), true);
        activity = Robolectric.buildActivity(DigipassActivity.class, open).setup().get();
        host = (ScreenHost) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ScreenHost.class},
                (proxy, method, args) -> args != null && method.getReturnType() == String.class
                        && typed.containsKey(args[0]) ? typed.get(args[0]) : method.invoke(activity, args));
        settle();
    }

    @After
    public void stop() throws Exception {
        settle(); // before the next test's app starts
        server.stop();
    }

    private Profile activate(BankServer.User user) throws Exception {
        Coordinates request = new Coordinates();
        request.setPrimary("http://{server}/" + AppContext.getServerConfiguration().getPath() + "?user=" + user.id
                + "&otp=" + user.password + "&key=" + user.code);
        Profile activated = new Profile();
        activated.setActivationData((String) ServiceGateway.instance().request(request, new DisplayConfig()).get("fad"));
        SessionManager.getStore().addProfile(activated);
        return activated;
    }

    /** Runs the main looper while the controller's threads work, until done. */
    private void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits until the commands (and the activity's start) and the tasks under way have ended. */
    private void settle() throws InterruptedException {
        FutureTask<Void> commands = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(commands);
        until(() -> commands.isDone() && BaseTask.tasks.isEmpty());
    }

    /** The user's command on the activity, which is the controller's host. */
    private void command(int id) {
        ConfigManager.getInstance().setScreenHost(host);
        ConfigManager.getInstance().onCommand(id);
    }

    private void command(int id, int state) throws InterruptedException {
        command(id);
        until(() -> activity.getState() == state);
    }

    /** Types into the PIN dialog once it is shown, and confirms or cancels; the text of the button tapped. */
    private String pin(String pin, boolean confirm) throws InterruptedException {
        DialogFragment[] dialog = new DialogFragment[1];
        until(() -> (dialog[0] = (DialogFragment) activity.getFragmentManager().findFragmentByTag(key(4594))) != null
                && dialog[0].getView() != null);
        ViewGroup root = (ViewGroup) dialog[0].getView();
        ((EditText) ((ViewGroup) root.getChildAt(1)).getChildAt(0)).setText(pin);
        Button button = (Button) ((ViewGroup) root.getChildAt(2)).getChildAt(confirm ? 0 : 1);
        button.performClick();
        until(() -> !dialog[0].isAdded());
        return button.getText().toString();
    }

    /** The text shown under this key on the current screen. */
    private static String shown(int key) {
        for (ItemSpec item : ConfigManager.getInstance().getCurrentScreen().getItems()) {
            if (item instanceof TextItem && key(key).equals(((TextItem) item).getKey())) {
                return ((TextItem) item).getText().getText();
            }
        }
        return null;
    }

    /** The message box shown last, once it is shown; the user closes it. */
    private String message() throws InterruptedException {
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage() != null
                && !String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).contains("Exception"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle(); // the close reaches the controller before the next command, as the next tap would
        return text;
    }

    /** Picks an entry of the choice shown (17 first, 0 second). */
    private void choose(int entry) throws InterruptedException {
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(entry);
    }

    private void home() throws InterruptedException {
        command(18, 19);
        command(0, 1);
    }

    @Test
    public void codeFromThePin() throws Exception {
        home();
        command(9, 2);
        // the PIN dialog cancelled: the flow ends without a code, the menu stays
        command(19);
        assertEquals("Cancel", pin("1234", false));
        until(() -> ConfigManager.getInstance().getCurrentFlow() == null);
        assertEquals(2, activity.getState());
        // a PIN of the wrong length: its error text in place of the code
        command(19);
        assertEquals("OK", pin("12", true));
        until(() -> activity.getState() == 24);
        assertEquals("The PIN does not have the right length.", shown(4835));
        home();
        command(9, 2);
        command(19);
        pin("1234", true);
        until(() -> activity.getState() == 24);
        assertTrue(alice.isPassword(shown(4835)));
    }

    @Test
    public void profileChosenForANewAccount() throws Exception {
        Profile bob = activate(server.enrol("bob", "5678", ""));
        home();
        command(9, 2);
        command(25, 25);
        command(301);
        choose(0);
        until(() -> SessionManager.getStore().getAccounts().size() == 1);
        assertEquals(bob, ConfigManager.getInstance().getProfile());
        until(() -> activity.getState() == 19);
    }

    @Test
    public void profileRenamedOnlyToAFreeName() throws Exception {
        Profile bob = activate(server.enrol("bob", "5678", ""));
        home();
        for (String name : new String[] {" ", bob.getName(), "Work"}) {
            command(9, 2);
            command(26, 25);
            command(300, 26);
            typed.put(13, name);
            command(17);
            if (!name.equals("Work")) {
                // the name is refused with its error text; closing the message leaves the flow
                assertEquals(AppContext.getInstance().getResources().getErrorTexts()
                        .get(key(name.trim().isEmpty() ? 284 : 282)).getText(), message());
            }
            until(() -> activity.getState() == 1);
        }
        assertEquals("Work", profile.getName());
    }

    @Test
    public void scannedOperationSigned() throws Exception {
        home();
        typed.put(101, "BE01");
        command(101, 17);
        scan("100");
        pin("1234", true);
        until(() -> activity.getState() == 18);
        assertEquals(alice.token.generate(0, "1234", new String[] {"100", "BE01"}, 0, false), shown(4720));
    }

    @Test
    public void pendingTransactionSignedOnline() throws Exception {
        server.submit("alice", "Pay Bob", "100", "BE01");
        server.submit("alice", "Pay Carol", "7", "BE02");
        home();
        command(8);
        pin("1234", true);
        until(() -> activity.getState() == 13);
        // a wrong PIN: the server refuses the answer; the list is shown again
        command(200, 8);
        command(17);
        pin("9999", true);
        assertEquals("Not signed: Pay Bob", message());
        until(() -> activity.getState() == 13);
        command(200, 8);
        command(17);
        pin("1234", true);
        assertEquals("Pay Bob", message());
        assertEquals(1, alice.pending.size());
    }

    /** Answers the scanner the screen started last, once the commands before it are done. */
    private void scan(String text) throws InterruptedException {
        until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        settle();
        Intent scanner = null;
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            scanner = started.intent;
        }
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(key(20), text).putExtra(key(21), 1));
    }

    @Test
    public void secureMessageScannedAndAnswered() throws Exception {
        String message = server.send("alice", "Transfer", "Pay Bob 100");
        String other = server.send(server.enrol("bob", "5678", "").id, "Transfer", "Pay Alice 5");
        // an unreadable message, one for a token that is not here, a wrong PIN, then the right one
        String[][] tries = {{"not a message", null, "The message could not be read."},
                {other, null, "This message is for a token that is not on this device."},
                {message, "9999", "The response was not accepted."},
                // the server checked the response and confirms the message answered
                {message, "1234", "Transfer\nConfirmed: Pay Bob 100"}};
        for (String[] attempt : tries) {
            home();
            command(502, 38);
            scan(attempt[0]);
            if (attempt[1] != null) {
                pin(attempt[1], true);
            }
            assertEquals(attempt[2], message());
        }
        // a registration for this token whose key index (its fourth field) is no number
        String registration = alice.token.seal(3, String.join(key(768), "r", "1", "BE", "one", "x", "y")
                .getBytes(StandardCharsets.UTF_8)).encoded;
        home();
        command(502, 38);
        ContextDataManager.put("challenge", ContextDataManager.Type.CHALLENGE_KEY, ContextDataManager.Origin.SERVER);
        ContextDataManager.put(key(771), ContextDataManager.Type.SECURE_CHANNEL_ACTION_ID, ContextDataManager.Origin.NOTIFICATION);
        scan(registration);
        assertEquals("The registration could not be read.", message());
    }

    @Test
    public void secureMessageFromAnotherAppAnsweredToIt() throws Exception {
        String message = server.send("alice", "Login", "Shop");
        ConfigManager.getInstance().setScreenHost(host);
        SessionActivator.activate("btultrasign://sign/" + message);
        pin("1234", true);
        until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(alice.token.generate(0, "1234", new String[] {message}, 0, false),
                shadowOf(activity).getResultIntent().getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Protects the PIN with biometrics (a sensor with one enrolled) when asked; the server's answer to the first code. */
    private String protectAndSend() throws InterruptedException {
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ((ShadowBiometricManager) Shadow.extract(activity.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        choose(0);
        until(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        return message();
    }

    @Test
    public void pinProtectedWithBiometricsThenFirstCodeSent() throws Exception {
        home();
        command(9, 2);
        command(12, 9);
        typed.put(2, "1234");
        typed.put(11, "4711");
        command(17);
        // the server took the first code (the answer to the challenge) and names the user
        assertEquals("alice", protectAndSend());
        assertTrue(profile.isKeyProtected());
        // no PIN could be kept (the key store does not open here): a code asks the PIN instead
        home();
        command(9, 2);
        command(19);
        pin("1234", true);
        until(() -> activity.getState() == 24);
    }

    @Test
    public void pinNotProtectedWithoutBiometricsOrRefused() throws Exception {
        typed.put(2, "1234");
        typed.put(11, "4711");
        for (int answer : new int[] {0, 1}) {
            home();
            command(9, 2);
            command(12, 9);
            command(17);
            choose(answer);
            // "Yes": the sensor's answer (none here) is shown; "No": the first code is sent
            assertEquals(answer == 1, "alice".equals(message()));
            assertFalse(profile.isKeyProtected());
        }
    }

    @Test
    public void tokenActivatedOnlineAndKeptAcrossARestart() throws Exception {
        BankServer.User bob = server.enrol("bob", "5678", "");
        SessionManager.getStore().getProfiles().clear();
        // no token yet: the records menu, whose section starts with its activation screen
        typed.put(7, "bob");
        typed.put(6, bob.password);
        typed.put(2, "5678");
        typed.put(11, "4711");
        // refused: a wrong code sent plain, then in the key envelope; then the right code
        for (String code : new String[] {"plain", "000000", bob.code}) {
            AppContext.getInstance().getSettings().put("secureActivation", new StyledText(String.valueOf(!code.equals("plain"))));
            command(18, 2);
            command(12, 10);
            typed.put(5, code);
            command(17);
            if (!code.equals(bob.code)) {
                assertEquals("The user ID, password or activation code is not valid.", message());
            }
        }
        // activated, the token's first code answers the challenge
        assertEquals("bob", protectAndSend());
        assertEquals(bob.token.getSerialNumber(), SessionManager.getSession().getSerialNumber());
        assertEquals(1, SessionManager.getStore().getProfiles().size());
        home();
        command(9, 2);
        command(26, 26);
        typed.put(13, "Work");
        command(17);
        until(() -> activity.getState() == 1);
        // the next start: the store is installed anew and opened by a new controller
        SecureKeyValueStore.install(RuntimeEnvironment.getApplication());
        CommandDispatcher.installInstance();
        home();
        assertEquals("Work", SessionManager.getStore().getCurrent().getName());
        // the code from the PIN, with no choice of profile
        command(9, 2);
        command(19);
        pin("5678", true);
        until(() -> activity.getState() == 24);
        assertTrue(bob.isPassword(shown(4835)));
    }

    @Test
    public void subGroupSignedOrItsDetailsSent() throws Exception {
        typed.put(2, "1234");
        for (boolean details : new boolean[] {false, true}) {
            // the sub-group signs; shown, its footer sends the contact details instead
            AppContext.getInstance().getGroup().getSubGroups().get(0).getFooterSection().setVisible(details);
            for (boolean wrong : new boolean[] {true, false}) {
                // refused first: a wrong PIN, or a name the server does not know
                typed.put(7, details ? "alice@example.com" : "alice");
                typed.put(6, details ? "+32 2 123 45 67" : wrong ? "9999" : "1234");
                typed.put(5, details ? wrong ? "nobody" : "alice" : alice.code);
                home();
                command(9, 2);
                command(14, 32);
                command(17);
                // the server's challenge (signing, or the contact details) answered with the first code
                assertEquals(wrong ? details ? "No user of this name is known." : "The user ID, PIN or activation code is not valid."
                        : "alice", details || wrong ? message() : protectAndSend());
            }
        }
    }

    /** Waits until a message box shows this text (one the other helper leaves aside: it names an exception). */
    private void alert(String text) throws InterruptedException {
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && text.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
    }

    @Test
    public void pushedSecureMessageStopsAtTheCharsetOfItsRequest() throws Exception {
        HashMap<String, String> data = new HashMap<>();
        data.put("action", key(772));
        Platform.parseNotification("key-1", data, true, false);
        // the chooser (the header's notification button): the latest of the two received is answered (802)
        Method chooser = DigipassActivity.class.getDeclaredMethod("showNotificationChooser");
        chooser.setAccessible(true);
        chooser.invoke(activity);
        choose(0);
        // the secure-channel flow has the action id; its registration request stops at the hidden
        // charset of its template fill (TextUtils2.replaceInFields): the task's critical error
        alert(key(4142) + RuntimeException.class.getName());
        assertTrue(ConfigManager.getInstance().getCurrentFlow() instanceof SecureChannelFlow);
        assertEquals(key(772), ContextDataManager.get(ContextDataManager.Type.SECURE_CHANNEL_ACTION_ID,
                ContextDataManager.Origin.NOTIFICATION));
    }

    @Test
    public void serverMessageShownFromTheRecordsMenu() throws Exception {
        server.post("Branch closed on Monday");
        home();
        command(9, 2);
        command(16);
        assertEquals("Branch closed on Monday", message());
        // no server: the error of the unreachable server
        server.stop();
        command(16);
        assertEquals("The server could not be reached.", message());
    }

    @Test
    public void operationWaitsForTheServiceCheck() throws Exception {
        server.block("alice", true);
        home();
        command(101);
        // the service refuses the session: the operation waits, asking again
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, activity.getState());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        server.block("alice", false);
        until(() -> activity.getState() == 17);
    }

    @Test
    public void pushRegistrationReportedWithRetriesUntilCancelled() throws Exception {
        PushNotificationManager.instance.onRegistered("0a1b2c3d");
        BaseTask first = BaseTask.tasks.get(BaseTask.tasks.size() - 1);
        // the sync request's template fill stops at the hidden charset: the report is tried again
        until(() -> Arrays.stream(BaseTask.tasks.toArray()).anyMatch(t -> t instanceof RetryingSyncTask && t != first));
        ConfigManager.getInstance().shutdown();
        Thread.sleep(2500);
        assertTrue(BaseTask.tasks.isEmpty());
    }

    @Test
    public void refusalsAndServerErrors() throws Exception {
        // a code the server does not know: no transactions (4373), the home list again
        home();
        command(8);
        pin("9999", true);
        assertEquals("There are no transactions for this code.", message());
        until(() -> activity.getState() == 1);
        // a first code the server does not take (4253)
        home();
        command(9, 2);
        command(12, 9);
        typed.put(2, "9999");
        typed.put(11, "4711");
        command(17);
        assertEquals("The server did not accept the code.", protectAndSend());
        // no server where the screen configuration is hidden: a critical error, which ends the app
        server.stop();
        AppContext.getInstance().getSettings().getScreenConfig().setVisible(false);
        home();
        command(9, 2);
        command(16);
        assertEquals("The server could not be reached.", message());
        until(activity::isFinishing);
    }
}
