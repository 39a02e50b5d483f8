/*
 * Robolectric tests that drive the app's singleton managers from outside, each test against a
 * fresh Activity registered as the current one. prompt and answer run the blocking PIN prompt on a
 * worker thread while the test thread finds, fills and clicks the dialog, pumping the main looper.
 * write and crypt build a sealed legacy credential file for the loader to read. Expected messages
 * often come from key(n) instead of literals, so those assertions follow whatever StringDecoder
 * returns.
 */
package app.dp.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import app.dp.ui.widgets.CommandButton;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.digipass.sdk.utils.geolocation.GeolocationSDKException;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.BiometricKeyManager;
import com.cyvevex.dp4mobile.common.managers.ConfigManager;
import com.cyvevex.dp4mobile.common.managers.ConfigurationFileManager;
import com.cyvevex.dp4mobile.common.managers.DeviceIdManager;
import com.cyvevex.dp4mobile.common.managers.GeolocationManager;
import com.cyvevex.dp4mobile.common.managers.ProductInfoManager;
import com.cyvevex.dp4mobile.common.managers.PromptController;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.models.config.office.OfficeLocation;
import com.cyvevex.dp4mobile.common.models.configuration.Profile;

import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager.Origin;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager.Type;
import com.cyvevex.dp4mobile.common.managers.HttpManager;
import com.cyvevex.dp4mobile.common.models.api.request.HttpRequest;
import com.cyvevex.dp4mobile.common.models.response.HttpResponse;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Hex;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

    /**
     * This is replaced before every test, and commandsRunOffTheUiThread sets the current activity
     * to null partway through.
     */
    private Activity activity;

    /**
     * This looks up a string by index through StringDecoder, for tags, separators and expected
     * messages.
     */
    static String key(int n) {
        return strings.StringDecoder.decode(n);
    }

    @Before
    public void showActivity() {
        // setup takes the activity through create, start and resume, so dialog fragments can be
        // attached to it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK code under test reaches the UI through this current activity. The @After method
        // clears it so that no test sees another's activity.
        DPMobileApplication.setCurrentActivity(activity);
    }

    @After
    public void noActivity() {
        DPMobileApplication.setCurrentActivity(null);
    }

    @Test
    public void secureKeyValueStoreKeepsSessionValues() throws Exception {
        SessionManager store = SessionManager.getInstance();
        store.open("session", "first");
        store.setString("user", "alice");
        store.setBytes("seed", new byte[] {7, 8});
        store.setString("gone", "x");
        store.remove("gone");
        // The key "gone" is written and removed before save, so the reopened store should not hold
        // it.
        store.save();

        // a wrong password opens nothing and wipes nothing
        assertThrows(ControllerException.class, () -> store.open("session", "wrong"));
        // Reopening with the right password after a failed attempt shows that the saved values
        // survived that attempt.
        store.open("session", "first");
        Hashtable all = store.getAll();
        assertEquals(3, all.size());
        assertEquals("alice", all.get("user"));
        assertArrayEquals(new byte[] {7, 8}, (byte[]) all.get("seed"));
        // The store name is checked only by its length of 64 characters.
        assertEquals(64, store.getName().length());
        // the storage's own error code becomes the message
        assertEquals("-4311", assertThrows(ControllerException.class, () -> store.remove("absent")).getMessage());

        store.wipe("session");
        store.open("session", "first");
        // After wipe, the same password opens an empty store, so wipe deletes the values and not
        // just the access to them.
        assertTrue(store.getAll().isEmpty());
    }

    /**
     * PromptController.prompt blocks until the dialog is answered, so it runs on its own thread
     * while this thread answers it. The get call fails after 5 seconds if no answer arrives.
     */
    private Map.Entry<Integer, String> prompt(boolean confirm) throws Exception {
        FutureTask<Map.Entry<Integer, String>> answer =
                new FutureTask<>(() -> PromptController.instance.prompt("PIN", "Cancel", "OK"));
        new Thread(answer).start();
        answer(null, confirm);
        Map.Entry<Integer, String> result = answer.get(5, TimeUnit.SECONDS);
        // A final idle lets the dismissal of the answered dialog finish before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /** Types into the PIN dialog shown after the given one, and confirms or cancels it. */
    private DialogFragment answer(DialogFragment before, boolean confirm) throws Exception {
        DialogFragment dialog = null;
        // This polls up to 500 times at 10 ms, about 5 seconds, pumping the main looper each time.
        // It waits until a dialog with a view exists that is not before, which lets chained
        // prompts wait for the next dialog.
        for (int i = 0; i < 500 && (dialog == null || dialog == before || dialog.getView() == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(key(4594));
        }
        // The layout is read by position: child 1 holds the EditText, and child 2 holds the
        // buttons, confirm at 0 and cancel at 1. The label assertion checks this order.
        ViewGroup root = (ViewGroup) dialog.getView();
        ((EditText) ((ViewGroup) root.getChildAt(1)).getChildAt(0)).setText("2468");
        Button button = (Button) ((ViewGroup) root.getChildAt(2)).getChildAt(confirm ? 0 : 1);
        assertEquals(confirm ? "OK" : "Cancel", button.getText().toString());
        button.performClick();
        // The dialog is returned so that the caller can pass it as before when waiting for a
        // following prompt.
        return dialog;
    }

    @Test
    public void pinPromptAnswersFromABackgroundThread() throws Exception {
        Map.Entry<Integer, String> typed = prompt(true);
        // Confirming yields code 0 with the typed text, while cancelling yields code 2 with a null
        // value.
        assertEquals(0, (int) typed.getKey());
        assertEquals("2468", typed.getValue());

        Map.Entry<Integer, String> cancelled = prompt(false);
        assertEquals(2, (int) cancelled.getKey());
        assertNull(cancelled.getValue());

        // a prompt asked at once after an answer waits for its own answer: the closing of the
        // first dialog cancels nothing
        FutureTask<Map.Entry<Integer, String>> second = new FutureTask<>(() -> {
            PromptController.instance.prompt("PIN", "Cancel", "OK");
            return PromptController.instance.prompt("New PIN", "Cancel", "OK");
        });
        new Thread(second).start();
        // The inner call answers the first prompt and returns its dialog, and the outer call then
        // waits for a different dialog to appear.
        answer(answer(null, true), true);
        assertEquals("2468", second.get(5, TimeUnit.SECONDS).getValue());
    }

    @Test
    public void biometricsWithoutSensorOrBinding() {
        BiometricKeyManager biometrics = BiometricKeyManager.instance;
        assertFalse(biometrics.isBiometricSupported());
        assertFalse(biometrics.canAuthenticate());
        Map.Entry<Integer, String> result = biometrics.authenticate("t", 0, "m", "p", "c", true);
        // With no biometric support, authenticate returns code 1 and no value, instead of
        // throwing.
        assertEquals(1, (int) result.getKey());
        assertNull(result.getValue());
        // the binding key is hashed from text in a charset named by a hidden string: no storage
        biometrics.saveKey("secret", "id");
        assertNull(biometrics.loadKey("id"));
        // Deleting a key that was never stored does not throw.
        biometrics.deleteKey("id");
    }

    @Test
    public void deviceIdentity() throws Exception {
        DeviceIdManager identity = DeviceIdManager.instance;
        // the permissions and the Settings.Secure key are hidden names: no device id, no legacy binding
        assertNull(identity.getDeviceId());
        assertNull(identity.getLegacyDeviceFingerprint());
        ControllerException error = assertThrows(ControllerException.class, () -> identity.getDeviceFingerprint(null));
        // A null argument gives a ControllerException whose message is the code -4400.
        assertEquals("-4400", error.getMessage());
    }

    private static void write(String name, byte[] data) throws Exception {
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, 0)) {
            out.write(data);
        }
    }

    @Test
    public void legacyCredentialFile() throws Exception {
        ConfigurationFileManager files = ConfigurationFileManager.instance;
        // Before any file is written, both loads return null instead of throwing.
        assertNull(files.loadProfile());
        assertNull(files.loadText());

        String sep = key(5013);
        // The fields are joined by key(5013): a 16-byte hex primary key, an empty secondary key,
        // the creation time, the identifier, the label, the description, the active flag and the
        // metadata, then five empty fields and a final 4.
        String text = "00112233445566778899AABBCCDDEEFF" + sep + sep + "1700000000" + sep + "SN42" + sep + "Main" + sep
                + "desc" + sep + "TRUE" + sep + "meta" + sep + sep + sep + sep + sep + sep + "4";
        // sealed as the earlier version did: triple DES CBC, keyed by the SHA-256 of the password
        // that the SDK unwraps (AES) from 5011/5012
        byte[] pwd = crypt(Cipher.DECRYPT_MODE, "AES/ECB/NoPadding", Hex.decode(key(5011)), Hex.decode(key(5012)));
        byte[] hash = java.security.MessageDigest.getInstance("SHA-256").digest(new String(pwd).getBytes("UTF-8"));
        // This builds a 24-byte triple DES key from the first 16 hash bytes followed by the first
        // 8 again.
        byte[] desKey = org.bouncycastle.util.Arrays.concatenate(java.util.Arrays.copyOf(hash, 16), java.util.Arrays.copyOf(hash, 8));
        byte[] sealed = crypt(Cipher.ENCRYPT_MODE, "DESede/CBC/PKCS5Padding", desKey, text.getBytes());
        // The file holds the ciphertext as hex text, not as raw bytes.
        write(key(5006), Hex.toHexString(sealed).getBytes());

        Profile profile = files.loadProfile();
        assertArrayEquals(new byte[] {0, 0x11, 0x22, 0x33}, profile.getPrimaryKey());
        assertNull(profile.getSecondaryKey());
        assertEquals(1700000000L, profile.getCreationTime());
        assertEquals("SN42", profile.getIdentifier());
        assertEquals("Main", profile.getLabel());
        assertTrue(profile.isActive());
        assertEquals("meta", profile.getMetadata());

        // The content "00ff" decodes to only two bytes, fewer than one 8-byte block, and loading
        // it fails with ControllerException.
        write(key(5006), "00ff".getBytes());
        assertThrows(ControllerException.class, files::loadProfile);
        // This removes the credential file that the test wrote.
        files.deletePrimary();
    }

    private static byte[] crypt(int mode, String how, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(how);
        // The algorithm name is the text before the first '/'. For example,
        // "DESede/CBC/PKCS5Padding" gives "DESede" and "AES/ECB/NoPadding" gives "AES".
        SecretKeySpec spec = new SecretKeySpec(key, how.substring(0, how.indexOf('/')));
        if (how.contains("CBC")) {
            // The 8-byte IV matches the DESede block size, and ECB takes no IV.
            cipher.init(mode, spec, new IvParameterSpec(new byte[8]));
        } else {
            cipher.init(mode, spec);
        }
        return cipher.doFinal(data);
    }

    @Test
    public void geofenceAndProductInfo() {
        GeolocationManager geolocation = GeolocationManager.instance;
        // the location service is named by a hidden string
        assertFalse(geolocation.isLocationAvailable());
        // With location unavailable, the check throws even for an empty list of locations.
        assertThrows(GeolocationSDKException.class, () -> geolocation.isInAllowedLocation(5, 20, Collections.emptyList()));

        assertEquals(12, ProductInfoManager.instance.getProductCode());
        // The product name is checked only for being hex text.
        assertTrue(com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils.isHexString(ProductInfoManager.instance.getProductName()));
    }

    @Test
    public void commandsRunOffTheUiThread() throws Exception {
        ConfigManager dispatcher = ConfigManager.getInstance();
        CommandButton button = new CommandButton(activity, 3);
        button.setOnClickListener(dispatcher);
        button.performClick();
        // A click disables the button until its command finishes off the UI thread. The loop below
        // pumps the looper for up to about 5 seconds until the button is clickable again.
        assertFalse(button.isClickable());
        for (int i = 0; i < 500 && !button.isClickable(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(button.isClickable());
        dispatcher.onCommand(4);

        assertEquals(1, dispatcher.readConfigurationStatus());
        assertFalse(dispatcher.hasRequiredFeature());
        // The shadow activity records the intent that this call starts, with action key(4573) and
        // the given URL as its data.
        dispatcher.openOfficeLocation(new OfficeLocation("https://office.example/map"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(key(4573), opened.getAction());
        assertEquals("https://office.example/map", opened.getDataString());

        DPMobileApplication.setCurrentActivity(null);
        // Without a current activity, the call fails with the message key(4568).
        ControllerException error = assertThrows(ControllerException.class, dispatcher::readConfigurationStatus);
        assertEquals(key(4568), error.getMessage());
    }

    @Test
    public void httpTransportRetriesOnce() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // Port 0 lets the system choose a free port, which is read back when the base URL is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            int n = calls.incrementAndGet();
            byte[] body = ("answer " + n).getBytes();
            // Each request increments the counter. Request 2 and every /down request get status
            // 500, and the rest get 200 with "answer n".
            exchange.sendResponseHeaders(n == 2 || exchange.getRequestURI().getPath().equals("/down") ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            HttpResponse response = HttpManager.instance.send(new HttpRequest(base + "/tasks", "GET", 0, null), "pw");
            assertEquals(200, response.getStatusCode());
            assertEquals("answer 1", new String(response.getInputStream().readAllBytes()));
            // The manager is closed after each exchange before the next send.
            HttpManager.instance.close();

            // a failed first attempt (500) is made again
            response = HttpManager.instance.send(new HttpRequest(base + "/tasks", "GET", 0, null), "pw");
            // Request 2 failed with 500 and request 3 answered, which shows a single retry.
            assertEquals("answer 3", new String(response.getInputStream().readAllBytes()));
            HttpManager.instance.close();

            calls.set(10);
            assertThrows(IOException.class, () -> HttpManager.instance.send(new HttpRequest(base + "/down", "GET", 0, null), "pw"));
            // From 10, the two failing /down attempts bring the counter to 12 before the
            // IOException, so there is exactly one retry.
            assertEquals(12, calls.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void pinnedTrustRejectsBeforeAnyPin() {
        PinnedCertTrustManager pins = new PinnedCertTrustManager();
        // A null chain and an empty chain are refused with different messages before any pin is
        // compared.
        assertEquals(key(4587), assertThrows(CertificateException.class, () -> pins.checkServerTrusted(null, "RSA")).getMessage());
        assertEquals(key(4586), assertThrows(CertificateException.class,
                () -> pins.checkServerTrusted(new X509Certificate[0], "RSA")).getMessage());
        // the key-exchange marker is a hidden string, so every real auth type is refused
        assertEquals(key(4585) + "ECDHE_RSA", assertThrows(CertificateException.class,
                () -> pins.checkServerTrusted(new X509Certificate[1], "ECDHE_RSA")).getMessage());
    }

    @Test
    public void contextDataByTypeAndOrigin() {
        ContextDataManager.put("server", Type.CHALLENGE, Origin.SERVER);
        ContextDataManager.setFrom("scanned", Type.CHALLENGE, Origin.SCANNER);
        // Without an origin list, get returns the value set last, which came from the scanner.
        assertEquals("scanned", ContextDataManager.get(Type.CHALLENGE));
        // UI holds nothing here, and SERVER, listed before SCANNER, gives its value.
        assertEquals("server", ContextDataManager.get(Type.CHALLENGE, new Origin[] {Origin.UI, Origin.SERVER, Origin.SCANNER}));
        ContextDataManager.put("again", Type.CHALLENGE, Origin.SERVER);
        // A second put from the same origin replaces that origin's value.
        assertEquals("again", ContextDataManager.lookup(Type.CHALLENGE));
        ContextDataManager.set(new String[] {"a"}, Type.DATA_FIELDS);
        // set stores the value without an origin, and it is read back under UNDEFINED at the given
        // flow step.
        assertEquals("a", ((String[]) ContextDataManager.getAt(Type.DATA_FIELDS, Origin.UNDEFINED,
                ContextDataManager.FlowStep.SIGNATURE_BACKUP))[0]);
        ContextDataManager.remove(Type.CHALLENGE);
        // remove drops the type for every origin, including SERVER.
        assertNull(ContextDataManager.getFrom(Type.CHALLENGE, Origin.SERVER));
        ContextDataManager.clear();
        // clear empties all types, including DATA_FIELDS.
        assertNull(ContextDataManager.get(Type.DATA_FIELDS));
    }
}
