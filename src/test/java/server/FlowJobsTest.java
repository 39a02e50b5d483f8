package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cyvevex.digipass.mobile.android.views.activities.DigipassActivity;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.ConfigManager;
import com.cyvevex.dp4mobile.common.managers.ServiceGateway;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.models.content.element.StyledText;
import com.cyvevex.dp4mobile.common.models.profile.Profile;
import com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates;
import com.cyvevex.dp4mobile.common.models.schema.config.DisplayConfig;
import com.cyvevex.dp4mobile.common.models.screen.ScreenModel;
import com.cyvevex.dp4mobile.common.models.screen.field.ItemSpec;
import com.cyvevex.dp4mobile.common.models.screen.field.TextItem;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import strings.StringDecoder;

/** The user's jobs through the controller, its flows and the activity, with the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FlowJobsTest {
    private BankServer server;
    private BankServer.User user;
    private DigipassActivity activity;

    static String key(int n) {
        return StringDecoder.decode(n);
    }

    @Before
    public void start() throws Exception {
        // the configuration load the app's start posts to the main looper
        shadowOf(Looper.getMainLooper()).idle();
        server = BankServer.start();
        user = server.enrol("alice", "1234", "");
        Coordinates activate = new Coordinates();
        activate.setPrimary("http://{server}/" + AppContext.getServerConfiguration().getPath() + "?user=alice&otp="
                + user.password + "&key=" + user.code);
        Profile profile = new Profile();
        profile.setActivationData((String) ServiceGateway.instance().request(activate, new DisplayConfig()).get("fad"));
        SessionManager.getStore().addProfile(profile);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(key(12), key(1847));
        Intent open = new Intent(key(239)).setType("application/vnd.btultrasign.push").putExtra(key(237), "push")
                .putExtra(key(240), true);
        activity = Robolectric.buildActivity(DigipassActivity.class, open).setup().get();
        idle();
        ConfigManager.getInstance().setScreenHost(activity);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Runs the main looper while the controller's threads work, until done. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private void command(int id, int expectedState) throws InterruptedException {
        ConfigManager.getInstance().onCommand(id);
        until(() -> activity.getState() == expectedState);
    }

    private static void setting(String name, String value) {
        AppContext.getInstance().getSettings().put(name, new StyledText(value));
    }

    /** Types into the PIN dialog once it is shown, and confirms (or cancels). */
    private DialogFragment typePin(String pin, boolean confirm) throws InterruptedException {
        DialogFragment[] dialog = new DialogFragment[1];
        until(() -> (dialog[0] = (DialogFragment) activity.getFragmentManager().findFragmentByTag(key(4594))) != null
                && dialog[0].getView() != null);
        ViewGroup root = (ViewGroup) dialog[0].getView();
        ((EditText) ((ViewGroup) root.getChildAt(1)).getChildAt(0)).setText(pin);
        ((Button) ((ViewGroup) root.getChildAt(2)).getChildAt(confirm ? 0 : 1)).performClick();
        return dialog[0];
    }

    /** The text of the item shown under this key on the current screen. */
    private String shown(int key) {
        ScreenModel screen = ConfigManager.getInstance().getCurrentScreen();
        for (ItemSpec item : screen.getItems()) {
            if (item instanceof TextItem && key(key).equals(((TextItem) item).getKey())) {
                return ((TextItem) item).getText().getText();
            }
        }
        return null;
    }

    /** A command on no screen shows the home list. */
    private void home() throws InterruptedException {
        command(0, 1);
    }

    @Test
    public void codeFromThePin() throws Exception {
        setting("registrationEnabled", "true");
        home();
        command(9, 2);
        ConfigManager.getInstance().onCommand(19);
        typePin("1234", true);
        until(() -> activity.getState() == 24);
        assertTrue(user.isPassword(shown(4835)));
    }
}
