/*
 * Loads the shipped configuration through a test subclass of AppContext and checks that values
 * from each part of it reach their getters. It then checks that a missing, truncated or
 * unknown-key file makes load throw ControllerException. The Assets subclass registers itself as
 * the shared instance and serves each file from Robolectric's assets under a per-kind prefix, or
 * from a given string for the one replaced name. The request template is also checked to be copied
 * before TextUtils2 fills it, so the template keeps its placeholder.
 */
package com.cyvevex.dp4mobile.common.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates;
import com.cyvevex.dp4mobile.common.models.schema.config.DisplayConfig;
import com.cyvevex.dp4mobile.common.models.schema.config.ScanConfig;
import com.cyvevex.dp4mobile.common.utils.TextUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppContextTest {

    /** Serves the shipped assets under the provider's prefixes; one file may be replaced. */
    private static class Assets extends AppContext {
        /**
         * Name of the file to replace; null replaces none, because name.equals(null) is false.
         */
        private final String replaced;
        /**
         * Text served for the replaced file; null makes opening it throw, which is how a missing
         * file is simulated.
         */
        private final String content;

        Assets(String replaced, String content) {
            this.replaced = replaced;
            this.content = content;
            // Sets the inherited instance field; the test's static calls after load, such as
            // AppContext.getRecords and getServerConfiguration, rely on it, and each new Assets
            // takes the place of the previous one.
            instance = this;
        }

        /**
         * The replaced name is checked first, so it never reaches the asset manager. An
         * IOException from a real asset is wrapped in a ControllerException carrying the file
         * name.
         */
        private InputStream open(int prefix, String name) throws ControllerException {
            if (name.equals(replaced)) {
                if (content == null) {
                    throw new ControllerException(name);
                }
                return new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
            }
            try {
                return RuntimeEnvironment.getApplication().getAssets().open(StringDecoder.decode(prefix) + name);
            } catch (IOException e) {
                throw new ControllerException(name, e);
            }
        }

        @Override
        public InputStream openCustomizer(String name) throws ControllerException {
            // Each kind of file has its own prefix id, decoded by StringDecoder and joined to the
            // file name.
            return open(4893, name);
        }

        @Override
        public InputStream openLanguage(String name) throws ControllerException {
            return open(4887, name);
        }

        @Override
        public InputStream openQuestion(String name) throws ControllerException {
            return open(4882, name);
        }

        @Override
        public String getLanguageCode() {
            return "xx";
        }

        @Override
        public List<String> listCustomizers() {
            return null;
        }

        @Override
        public List<String> listLanguages() {
            return null;
        }

        @Override
        public List<String> listQuestions() {
            return null;
        }
    }

    private static String key(int n) {
        return StringDecoder.decode(n);
    }

    @Test
    public void shippedConfigurationReachesTheLookups() throws Exception {
        AppContext context = new Assets(null, null);
        context.load();

        // A text and a button of the records menu, through the section getters.
        assertTrue(AppContext.getRecords().getHelpSection().getText(key(4832)).getText().startsWith("Enter your PIN"));
        assertEquals("OK", AppContext.getRecords().getLoginSection().getButton(key(4746)).getText());
        // A style of an operation and a colour of the theme.
        ScanConfig sign = (ScanConfig) context.getResults().getItems().get(1);
        assertEquals(22, sign.getStyle(key(4719)).getLayout().getTextSize());
        assertEquals(200, context.getSettings().getTheme().getBorder().getRed());
        // The operation's fields and slots.
        assertEquals("Sign data", sign.getOption().getTitle());
        assertEquals("PIN", sign.getField(key(4783)).getValue());
        assertEquals(1, sign.getItems()[0].getType());
        assertEquals(0, sign.getItems()[1].getType());
        assertEquals(1, sign.getCount());
        assertTrue(sign.isPrefillAllowed());
        assertEquals(2, context.getGroup().getModels().size());
        assertEquals(2, context.getGroup().getAccounts().size());
        // The item at the results' own index is a DisplayConfig.
        DisplayConfig transactions = (DisplayConfig) context.getResults().getItems().get(context.getResults().getIndex());
        assertEquals("Accept", transactions.getAttribute(key(4943)).getValue());
        assertEquals("Yes", context.getLayout().getPrimaryLayout().getEntry(key(4916)).getValue());
        assertEquals("Card blocking", AppContext.getRecords().getContacts().get(1)[1]);
        assertFalse(context.getSettings().isCertificatePinningEnabled());

        // A request template is copied, filled by TextUtils2 and pointed at the server setting.
        AppContext.getServerConfiguration().setHost("127.0.0.1:8080");
        Coordinates template = context.getSettings().getRows().get(0);
        // toCoordinates gives a separate object: the placeholder is replaced only in request, and
        // the last assertion shows the template still holds it.
        Coordinates request = template.toCoordinates();
        assertTrue(TextUtils2.containsInFields(request, key(1539)));
        request.setPrimary(TextUtils2.replaceAll(request.getPrimary(), key(1539), "a1"));
        // The host set at the start of this block appears in the URL, next to the filled token and
        // the second placeholder's key, which is left as it was.
        assertTrue(request.getPrimary().startsWith("http://127.0.0.1:8080/sync?token=a1&label=" + key(1540)));
        assertTrue(TextUtils2.containsInFields(template, key(1539)));
    }

    @Test
    public void missingOrMalformedFilesAreReported() {
        // A null content for the replaced name makes its open throw, so a missing customizer file
        // or a missing questions file each fail the whole load.
        assertThrows(ControllerException.class, () -> new Assets(AppContext.CUSTOMIZER, null).load());
        assertThrows(ControllerException.class, () -> new Assets(AppContext.QUESTIONS, null).load());
        // Truncated JSON fails load as well.
        assertThrows(ControllerException.class, () -> new Assets(AppContext.CUSTOMIZER, "{\"settings\": ").load());
        // A key no model has: only an Element takes unknown keys (as texts).
        ControllerException e = assertThrows(ControllerException.class,
                () -> new Assets(AppContext.CUSTOMIZER, "{\"settings\": {\"theme\": {\"shade\": 1}}}").load());
        // The exception message is the offending key.
        assertEquals("shade", e.getMessage());
    }
}
