/*
 * Drives DigipassActivity from real launch intents under Robolectric and checks both what reaches
 * the controller and what the user sees. Each test first idles the main looper so the
 * application's posted configuration load runs. It then swaps ConfigManager.instance for a
 * CommandDispatcher that records each command id before passing it on, so command assertions see
 * only what the test's own steps sent. Intent handling and commands run on other threads, so the
 * helpers alternate looper idles with short sleeps, and host calls are made from a separate thread
 * while the main looper is idled. Dialog text is read back through ShadowDialog, and errors are
 * grouped by the missing service their NullPointerException names.
 */
package com.cyvevex.digipass.mobile.android.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import app.dp.core.CommandDispatcher;

import com.btultrasign.R;
import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.digipass.sdk.utils.qrcodescanner.QRCodeScannerSDKException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.ConfigManager;
import com.cyvevex.dp4mobile.common.managers.Platform;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.models.config.elements.AccountInfo;
import com.cyvevex.dp4mobile.common.models.content.element.ButtonDefinition;
import com.cyvevex.dp4mobile.common.models.content.element.FieldDefinition;
import com.cyvevex.dp4mobile.common.models.content.element.StyledText;
import com.cyvevex.dp4mobile.common.models.screen.ScreenBuilder;
import com.cyvevex.dp4mobile.common.models.screen.ScreenModel;
import com.cyvevex.dp4mobile.common.models.screen.field.AmountItem;
import com.cyvevex.dp4mobile.common.models.screen.field.ButtonItem;
import com.cyvevex.dp4mobile.common.models.screen.field.ErrorResult;
import com.cyvevex.dp4mobile.common.models.screen.field.FieldItem;
import com.cyvevex.dp4mobile.common.models.screen.field.ProgressItem;
import com.cyvevex.dp4mobile.common.models.screen.field.Section;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen from the app's start (the manifest's application and launcher activity). The
 * hidden names of the notification service and the layout inflater stop the launch before
 * command 18 and every drawn screen at its header: these steps end in the code's error dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class DigipassActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** The commands that reached the controller. */
    private final List<Integer> commands = new CopyOnWriteArrayList<>();
    /**
     * Set by launch and by the first test, so later steps can pause, resume, stop or send new
     * intents to the same activity.
     */
    private ActivityController<DigipassActivity> controller;

    static String key(int n) {
        return strings.StringDecoder.decode(n);
    }

    @Before
    public void start() {
        // the configuration load the app's start posts to the main looper
        shadowOf(Looper.getMainLooper()).idle();
        // Installed after the startup tasks ran, so only commands sent during the test are
        // recorded; super keeps the normal dispatch.
        ConfigManager.instance = new CommandDispatcher() {
            @Override
            public void onCommand(int commandId) {
                commands.add(commandId);
                super.onCommand(commandId);
            }
        };
    }

    @After
    public void stop() {
        // The current activity and notification are static and would otherwise carry over into the
        // next test.
        DPMobileApplication.setCurrentActivity(null);
        Platform.setCurrentNotification(null);
    }

    private DigipassActivity launch(Intent intent, boolean granted) throws Exception {
        if (granted) {
            // Both permissions are granted before setup, so the activity finds them already held
            // when it starts.
            shadowOf(app).grantPermissions(key(12), key(1847));
        }
        // Confirms the manifest routes this intent to DigipassActivity, as a real launch would.
        assertEquals(DigipassActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        controller = Robolectric.buildActivity(DigipassActivity.class, intent).setup();
        controller.windowFocusChanged(true);
        // About 300 ms of idles and sleeps lets the intent task, which runs on another thread,
        // post its results and have them run.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return controller.get();
    }

    /** Runs the main looper until done (the intent task and the commands run on their own threads). */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of idle plus a 10 ms sleep, about 5 s, before the final assertion
        // fails the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A host call from a controller thread, which waits for the main looper. */
    private static void fromController(Runnable call) throws InterruptedException {
        // The call runs off the main thread, as a controller call would; idling every 10 ms lets
        // it finish if it waits on the main looper.
        Thread thread = new Thread(call);
        thread.start();
        do {
            shadowOf(Looper.getMainLooper()).idle();
            thread.join(10);
        } while (thread.isAlive());
        // A last idle runs whatever the call posted just before it ended.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> messages() {
        List<String> shown = new ArrayList<>();
        // Dismissed dialogs stay in the list, so isShowing keeps only those on screen;
        // String.valueOf turns a null message into "null" instead of failing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog) {
                shown.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
            }
        }
        return shown;
    }

    /** The error dialogs: a NullPointerException where a hidden service name gave no service. */
    private static List<String> errors() {
        List<String> errors = new ArrayList<>();
        for (String message : messages()) {
            if (message.contains("NullPointerException")) {
                // Any other NullPointerException message is kept whole, so an unexpected one shows
                // up in the assertion.
                errors.add(message.contains("NotificationManager") ? "notifications" : message.contains("LayoutInflater") ? "inflater" : message);
            }
        }
        return errors;
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String shown(Activity activity) {
        ViewGroup root = activity.findViewById(R.id.root_layout);
        // The root must hold exactly one child, the TextView with the status text.
        assertEquals(1, root.getChildCount());
        return ((TextView) root.getChildAt(0)).getText().toString();
    }

    private static Intent push(String token, boolean appOpen) {
        HashMap<String, String> data = new HashMap<>();
        data.put("amount", "12.50");
        // The token goes under key(237), the data map under key(238) and the appOpen flag under
        // key(240); launch asserts that the action and type reach this activity.
        return new Intent(key(239)).setType("application/vnd.btultrasign.push").putExtra(key(237), token)
                .putExtra(key(238), data).putExtra(key(240), appOpen);
    }

    private static ScreenModel scanner(int scanType) {
        ScreenModel screen = new ScreenModel();
        // Sequence 17 and the scanner flag make the screen a scan; the scan test shows scanType 1
        // reaching the scanner as 2.
        screen.setSequence(17);
        screen.setScanner(true);
        screen.setScanType(scanType);
        return screen;
    }

    @Test
    public void launchAsksForThePermissionsThenStopsAtTheNotificationService() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(DigipassActivity.class, launcher).setup();
        DigipassActivity activity = controller.get();
        assertTrue(app instanceof DPMobileApplication);
        // Before the permissions are settled, the root shows key(1885) followed by the "loading"
        // property set at startup.
        assertEquals(key(1885) + "loading", shown(activity));

        assertEquals(activity.getString(R.string.CameraUsageDescription), shadowOf(latest()).getMessage());
        // Accepting the explanation dialog makes the actual permission request, which the shadow
        // records.
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(key(12)), Arrays.asList(asked.requestedPermissions));

        // the camera refused for good: the next start says the permission is missing
        activity.onRequestPermissionsResult(0, new String[] {key(12)}, new int[] {PackageManager.PERMISSION_DENIED});
        controller.pause().resume();
        assertEquals(activity.getString(R.string.MandatoryPermissionsMissing), shadowOf(latest()).getMessage());

        // the camera granted, the location refused for good: not asked again; the start goes on
        // to the status-bar notifications and stops there (hidden service name)
        shadowOf(app).grantPermissions(key(12));
        activity.onRequestPermissionsResult(0, new String[] {key(1847)}, new int[] {PackageManager.PERMISSION_DENIED});
        controller.pause().resume();
        // The notification error appears asynchronously, so the test waits for it. The empty
        // command list shows the start stopped before any command.
        until(() -> !errors().isEmpty());
        assertEquals(Arrays.asList("notifications"), errors());
        assertTrue(commands.isEmpty());
    }

    @Test
    public void pushOpenShowsTheStartScreenAndKeepsTheNotifications() throws Exception {
        // Launched with appOpen false, as from the status bar. Two errors are expected: one from
        // clearing the status bar and one from drawing the header.
        DigipassActivity activity = launch(push("tok-1", false), true);
        until(() -> errors().size() == 2);

        // opened from the status bar: the current notification; the controller's start screen
        // (the main menu, no profile being activated) is handed over, and drawing it stops at the
        // header (hidden inflater name), as the clearing of the status bar stops at its service
        assertEquals("tok-1", Platform.getCurrentNotification().getTitle());
        // Command 18 was sent exactly once, by the start.
        assertEquals(Arrays.asList(18), commands);
        // Both the controller's current screen and the activity report state 2 after the handover.
        assertEquals(2, ConfigManager.getInstance().getCurrentScreen().getState());
        assertEquals(2, activity.getState());
        assertEquals(Arrays.asList("notifications", "inflater"), errors());

        // received while the app is open: kept for the chooser, the current one stays
        controller.pause().newIntent(push("tok-2", true)).resume();
        until(() -> SessionManager.getStore().getNotifications().size() == 2);
        assertEquals("tok-2", SessionManager.getStore().getNotifications().get(1).getTitle());
        assertEquals("tok-1", Platform.getCurrentNotification().getTitle());
        assertEquals(Arrays.asList(18), commands);
    }

    @Test
    public void activationLinkStopsAtTheNotificationService() throws Exception {
        // A link with an activation code: the start stops at the notification service, before any
        // command or screen.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("btultrasign://activate?code=123")), true);
        assertEquals(Arrays.asList("notifications"), errors());
        assertTrue(commands.isEmpty());
        assertNull(ConfigManager.getInstance().getCurrentScreen());
    }

    @Test
    public void screenHandedOverStopsAtTheHeaderAndCommandsStillReachTheController() throws Exception {
        DigipassActivity activity = launch(push("tok", true), true);
        // A screen with a PIN field of id 2, an amount line and an OK button sending 17, then a
        // screen with only a progress item; both must fail at the header.
        final ScreenModel screen = new ScreenModel();
        screen.setSequence(20);
        screen.setTitle("Code");
        screen.addItem(new FieldItem(2, new FieldDefinition("PIN"), 6, true, true));
        screen.addItem(new AmountItem("valid", new StyledText("Valid for"), 1, new AccountInfo(0, 0, 255)));
        screen.addField(new ButtonItem(new ButtonDefinition("OK"), 17));
        final ScreenModel eula = new ScreenModel();
        eula.addItem(new ProgressItem("licence", null));

        for (final ScreenModel model : new ScreenModel[] {screen, eula}) {
            fromController(() -> activity.displayScreen(model));
            // Each handover adds one "inflater" error, and only the newest is checked.
            assertEquals("inflater", errors().get(errors().size() - 1));
        }
        // nothing drawn: no field to read, no countdown to end (command 29)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // getFieldValue gives null for an id that has no drawn field.
        assertNull(activity.getFieldValue(2));
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.root_layout)).getChildCount());

        // Back sends command 0 and the menu item sends its id 25, so input still reaches the
        // controller although nothing was drawn.
        activity.onBackPressed();
        activity.onOptionsItemSelected(new RoboMenuItem(25));
        assertEquals(Arrays.asList(0, 25), commands);
    }

    @Test
    public void scanScreenHandsTheScanToTheController() throws Exception {
        DigipassActivity activity = launch(push("tok", true), true);
        fromController(() -> activity.displayScreen(scanner(1)));
        // A scan screen starts the scanner activity for a result instead of drawing anything.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(KillableQRCodeScannerSDKActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(2, scan.getIntExtra(key(1845), 0));

        // On success the code under key(20) becomes field 12, and the type under key(21), here 2,
        // becomes "1" in field 15.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(key(20), "CODE-1").putExtra(key(21), 2));
        assertEquals("CODE-1", activity.getFieldValue(12));
        assertEquals("1", activity.getFieldValue(15));

        shadowOf(activity).receiveResult(scan, 2, new Intent().putExtra(key(14), new QRCodeScannerSDKException(-4202)));
        assertEquals("The code could not be scanned (error -4202).", shadowOf(latest()).getMessage());
        latest().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(activity).receiveResult(scan, Activity.RESULT_CANCELED, null);
        // The three results sent 17, 0 and 0 in turn: the success, the error once its dialog was
        // cancelled, and the cancelled scan.
        assertEquals(Arrays.asList(17, 0, 0), commands);
    }

    @Test
    public void messagesAndChoicesAreShownBeforeTheControllerGoesOn() throws Exception {
        DigipassActivity activity = launch(push("tok", true), true);
        // Cancelling this message sends no command: the only command recorded by the end of the
        // test is the 17 from the choice.
        fromController(() -> activity.showMessage(new ErrorResult("Wrong PIN", null)));
        assertEquals("Wrong PIN", shadowOf(latest()).getMessage());
        latest().cancel();

        final ErrorResult progress = new ErrorResult("Please wait", null);
        // With the progress flag set, the message shows as a ProgressDialog that dismissProgress
        // later closes.
        progress.setProgress(true);
        fromController(() -> activity.showMessage(progress));
        ProgressDialog box = (ProgressDialog) latest();
        assertTrue(box.isShowing());
        fromController(activity::dismissProgress);
        assertFalse(box.isShowing());

        final Section section = new Section("sign", "Sign the transfer?");
        section.addEntry("Sign", 17);
        section.addEntry("Not now", 0);
        fromController(() -> activity.showChoice(section));
        assertEquals("Sign the transfer?", shadowOf(latest()).getTitle());
        assertEquals("Not now", shadowOf(latest()).getItems()[1]);
        // Picking the first entry sends its command, 17.
        shadowOf(latest()).clickOnItem(0);
        assertEquals(Arrays.asList(17), commands);
    }

    @Test
    public void inactivityOnATimedScreenEndsTheSession() throws Exception {
        DigipassActivity activity = launch(push("tok", true), true);
        // the device names its layout inflater as the code asks, so the screen is drawn
        ShadowContextImpl device = Shadow.extract(activity.getBaseContext());
        // A LayoutInflater registered under key(1846) lets the header inflate, so this screen
        // draws without an error.
        device.setSystemService(key(1846), LayoutInflater.from(activity));
        // Interaction starts the inactivity timing from this moment.
        activity.onUserInteraction();
        // the home list: locked while no profile is the default one
        fromController(() -> activity.displayScreen(ScreenBuilder.buildHistoryScreen()));
        assertTrue(errors().isEmpty());

        // Four minutes, an interaction, then four more: no command, because the interaction reset
        // the timer. One more minute makes five since the last interaction, and command 20 is
        // sent, so the timeout lies between four and five minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        activity.onUserInteraction();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertTrue(commands.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(Arrays.asList(20), commands);
    }

    @Test
    public void goingIdleRestartsTheSessionOrExits() throws Exception {
        DigipassActivity activity = launch(push("tok", false), true);
        until(() -> activity.getState() == 2); // the start screen handed to the activity

        // Stopping the activity clears the controller's screen, sets state 0 and shows key(505)
        // followed by the "restarting" property.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ConfigManager.getInstance().getCurrentScreen());
        assertEquals(0, activity.getState());
        assertEquals(key(505) + "restarting", shown(activity));

        AppContext.getInstance().getSettings().setExitOnIdle(true);
        // With exit-on-idle set, the key(1880) broadcast finishes the activity instead of
        // restarting it.
        app.sendBroadcast(new Intent(key(1880)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        DigipassActivity other = launch(push("tok", true), true);
        // exit finishes the activity directly, without a broadcast.
        other.exit();
        assertTrue(other.isFinishing());
    }
}
