/*
 * Builds each kind of screen model from the shipped configuration and checks its state number, the
 * ids or types of its items, its button captions, and values taken from the activation data and
 * the theme. Before each test, start adds one profile whose data sets a PIN of 4 and codes of 8,
 * and gives the application a live Robolectric activity; noActivity clears that activity
 * afterwards. The ids and captions helpers turn a screen into short lists, so each layout is
 * compared in one assertion. SectionFactory's error, progress and choice results are checked the
 * same way.
 */
package com.cyvevex.dp4mobile.common.models.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.models.content.element.StyledText;
import com.cyvevex.dp4mobile.common.models.profile.Profile;
import com.cyvevex.dp4mobile.common.models.schema.config.ClientConfig;
import com.cyvevex.dp4mobile.common.models.schema.config.DisplayConfig;
import com.cyvevex.dp4mobile.common.models.schema.config.ScanConfig;
import com.cyvevex.dp4mobile.common.models.screen.field.AmountItem;
import com.cyvevex.dp4mobile.common.models.screen.field.ButtonItem;
import com.cyvevex.dp4mobile.common.models.screen.field.ErrorResult;
import com.cyvevex.dp4mobile.common.models.screen.field.FieldItem;
import com.cyvevex.dp4mobile.common.models.screen.field.GroupItem;
import com.cyvevex.dp4mobile.common.models.screen.field.Item;
import com.cyvevex.dp4mobile.common.models.screen.field.ItemDescriptor;
import com.cyvevex.dp4mobile.common.models.screen.field.ItemSpec;
import com.cyvevex.dp4mobile.common.models.screen.field.PairItem;
import com.cyvevex.dp4mobile.common.models.screen.field.Section;
import com.cyvevex.dp4mobile.common.models.screen.field.TextItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sdk.core.display.detail.DisplayDetail;
import sdk.core.display.value.DisplayValue;
import sdk.core.display.value.ValuePair;
import sdk.core.token.data.model.TransactionResult;
import strings.StringDecoder;

/** Screens built from the shipped configuration for a token with a PIN of 4 and codes of 8. */
@RunWith(RobolectricTestRunner.class)
public class ScreenBuilderTest {

    /**
     * PIN length 4 and codes of 8. Rule 1 allows one field of 1 to 8, and rule 2 allows two fields
     * of 4 to 10 and 1 to 6. The data slot's maximum of 8 below comes from rule 1.
     */
    static final String FAD = "0001234567;0;1;4;8;/1-8/4-10.1-6;00112233445566778899AABBCCDDEEFF;alice;";

    /**
     * The configuration's operation list, read once per test; positions 1, 2 and 3 are cast to the
     * config types each test needs.
     */
    private List<Object> results;

    @Before
    public void start() {
        // Runs pending main-looper work before the activity is created.
        shadowOf(Looper.getMainLooper()).idle();
        // Registers a fully set-up activity as the application's current activity; noActivity
        // clears it after each test.
        DPMobileApplication.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        Profile profile = new Profile();
        profile.setActivationData(FAD);
        SessionManager.getStore().addProfile(profile);
        results = AppContext.getInstance().getResults().getItems();
    }

    @After
    public void noActivity() {
        DPMobileApplication.setCurrentActivity(null);
    }

    private static String key(int n) {
        return StringDecoder.decode(n);
    }

    /** The id of each item (-1 for one without an id), or the class name of each. */
    private static List<Object> ids(List<? extends ItemSpec> items) {
        List<Object> ids = new ArrayList<>();
        for (ItemSpec item : items) {
            // Items that are not Item instances have no id getter, so their class name is used
            // instead, and a list such as [TextItem, 9] mixes both kinds.
            ids.add(item instanceof Item ? (Object) ((Item) item).getId() : item.getClass().getSimpleName());
        }
        return ids;
    }

    private static List<String> captions(ScreenModel screen) {
        List<String> captions = new ArrayList<>();
        for (ButtonItem button : screen.getButtons()) {
            // A hidden button gets "/hidden" appended, so a list such as [Cancel/hidden, OK]
            // checks visibility in the same assertion.
            captions.add(button.getCaption().getText() + (button.isHidden() ? "/hidden" : ""));
        }
        return captions;
    }

    @Test
    public void pinEntryAndOperationDataScreens() {
        ScreenModel pin = ScreenBuilder.buildConfirmationScreen((DisplayConfig) results.get(3));
        assertEquals(7, pin.getState());
        FieldItem field = (FieldItem) pin.getItems().get(0);
        // The only item is the PIN field, id 2; its maximum length of 4 is the PIN length from
        // FAD.
        assertEquals(Arrays.asList(2), ids(pin.getItems()));
        assertEquals("PIN", field.getDefinition().getText());
        assertEquals(4, field.getMaxLength());
        assertTrue(field.isNumeric() && field.isMasked());
        // Button ids 0 and 17 carry the Cancel and OK captions; Cancel is present but hidden.
        assertEquals(Arrays.asList(0, 17), ids(pin.getButtons()));
        assertEquals(Arrays.asList("Cancel/hidden", "OK"), captions(pin));

        // The sign operation uses token rule 1 (one field of up to 8): its scanned slot is shown
        // marked, with the scanned value; the records menu is the header button with its badge.
        AppContext.getRecords().setFlagged(true);
        ScanConfig sign = (ScanConfig) results.get(1);
        ScreenModel data = ScreenBuilder.buildTransactionScreen(sign, new String[]{"12345678"}, false);
        assertEquals(6, data.getState());
        // The items are PIN field 2, the operation's data slot 100 and the records menu 9.
        assertEquals(Arrays.asList(2, 100, 9), ids(data.getItems()));
        FieldItem slot = (FieldItem) data.getItems().get(1);
        assertEquals("Data", slot.getDefinition().getText());
        assertEquals(8, slot.getMaxLength());
        assertTrue(slot.isMarked());
        assertEquals("12345678", slot.getValue());
        ItemDescriptor menu = (ItemDescriptor) data.getItems().get(2);
        assertTrue(menu.isHeaderButton() && menu.hasBadge());
        assertEquals(Arrays.asList("Cancel/hidden", "Sign"), captions(data));

        // A switch of the configuration: without the user id shown there is no PIN field.
        AppContext.getInstance().getSettings().put("userIdShown", new StyledText("false"));
        // With the switch off, the same screen keeps slot 100 and menu 9 but drops PIN field 2.
        assertEquals(Arrays.asList(100, 9), ids(ScreenBuilder.buildTransactionScreen(sign, new String[]{"1"}, false).getItems()));
    }

    @Test
    public void scannerAndResponseWithCountdown() {
        ScanConfig sign = (ScanConfig) results.get(1);
        // Built for the sign operation, the request screen has scan type 2 and null item and
        // button lists, not empty ones.
        ScreenModel scan = ScreenBuilder.buildRequestScreen(sign);
        assertEquals(17, scan.getState());
        assertTrue(scan.isScanner());
        assertEquals(2, scan.getScanType());
        assertNull(scan.getItems());
        assertNull(scan.getButtons());

        // The response screen shows a caption text, then the code as a second text, then a
        // 30-second countdown and the records menu.
        ScreenModel response = ScreenBuilder.buildAccountDetail(sign, new TransactionResult("12345678", null));
        assertEquals(18, response.getState());
        assertFalse(response.isScanner());
        assertEquals(Arrays.asList("TextItem", "TextItem", "AmountItem", 9), ids(response.getItems()));
        assertEquals("Signature", ((TextItem) response.getItems().get(0)).getText().getText());
        assertEquals("12345678", ((TextItem) response.getItems().get(1)).getText().getText());
        AmountItem countdown = (AmountItem) response.getItems().get(2);
        assertEquals(30, countdown.getDurationSeconds());
        assertEquals("Time left", countdown.getCaption().getText());
        assertEquals(Arrays.asList("OK/hidden"), captions(response));
        assertTrue(response.hasNavigationButtons());

        // The theme: colours, the four layouts (the background one given to reset) and the
        // notification icon, shown with the notification chooser.
        assertEquals("Sign data", response.getTitle());
        assertEquals(33, response.getTitleColor().getRed());
        assertEquals(255, response.getHeaderColor().getRed());
        assertEquals(200, response.getBackgroundFill().getRed());
        assertEquals(20, response.getTitleLayout().getTextSize());
        assertEquals(14, response.getBackgroundStyle().getTextSize());
        assertEquals(key(1627), response.getNotificationIcon());
        // update replaces the title on the already built model.
        response.update("Signed");
        assertEquals("Signed", response.getTitle());
    }

    @Test
    public void listAndFavourites() {
        ScreenModel list = ScreenBuilder.buildHistoryScreen();
        assertEquals(1, list.getState());
        // operations by position (100+), the secure channel (500+), the transactions (8), records
        assertEquals(Arrays.asList(100, 101, 502, 8, 9), ids(list.getItems()));
        assertEquals("Sign data", ((ItemDescriptor) list.getItems().get(1)).getDisplay().getLabel());
        assertEquals(Arrays.asList(0, 23), ids(list.getButtons()));
        // locked (a session timeout) while no profile is the default one
        assertTrue(list.hasSessionTimeout());

        // A second profile with the same activation data, marked as the default, is enough for the
        // next history screen to drop the session timeout.
        Profile work = new Profile();
        work.setActivationData(FAD);
        work.setName("work");
        work.setDefault(true);
        SessionManager.getStore().addProfile(work);
        assertFalse(ScreenBuilder.buildHistoryScreen().hasSessionTimeout());
        ScreenModel favourites = ScreenBuilder.buildFavoritesScreen();
        assertEquals(25, favourites.getState());
        // The favourites hold ids 300, 301, 21 and 25. The first item's title is the start
        // profile's serial, item 2 (id 21) shows the default profile's name, and item 3 (id 25) is
        // a header button.
        assertEquals(Arrays.asList(300, 301, 21, 25), ids(favourites.getItems()));
        assertEquals("0001234567", ((ItemDescriptor) favourites.getItems().get(0)).getDisplay().getTitle());
        assertEquals("work", ((ItemDescriptor) favourites.getItems().get(2)).getDisplay().getTitle());
        assertTrue(((ItemDescriptor) favourites.getItems().get(3)).isHeaderButton());
        assertEquals(Arrays.asList("Back/hidden", "Add/hidden"), captions(favourites));
    }

    @Test
    public void transactionDetailsAndSecureChannelEntry() {
        // A warning-type detail whose header text is "Pay 10 EUR" and which has one pair, To and
        // Bob.
        DisplayDetail message = new DisplayDetail(0, DisplayDetail.WARNING, 0, "", "Pay 10 EUR", "",
                new ValuePair[]{new ValuePair(new DisplayValue("To"), new DisplayValue("Bob"))});
        ScreenModel details = ScreenBuilder.buildDetailsScreen((DisplayConfig) results.get(3), message,
                new TransactionResult("87654321", null), true, false, null, 30);
        assertEquals(40, details.getState());
        // The group holds the message and its pairs. The code is the second TextItem, drawn at
        // text size 22, followed by a countdown and a closing text.
        assertEquals(Arrays.asList("GroupItem", "TextItem", "TextItem", "AmountItem", "TextItem"), ids(details.getItems()));
        GroupItem group = (GroupItem) details.getItems().get(0);
        assertEquals("Pay 10 EUR", group.getHeader().getText().getText());
        assertEquals("Bob", group.getPairs().get(0).getValue().getText());
        TextItem code = (TextItem) details.getItems().get(2);
        assertEquals("87654321", code.getText().getText());
        assertEquals(22, code.getText().getLayout().getTextSize());
        assertEquals(Arrays.asList(0, 17), ids(details.getButtons()));
        assertEquals(Arrays.asList("Back/hidden", "OK"), captions(details));

        // Item 2 of the results is the secure channel's ClientConfig.
        ScreenModel entry = ScreenBuilder.buildEntryScreen((ClientConfig) results.get(2));
        assertEquals(46, entry.getState());
        assertEquals("Message", ((TextItem) entry.getItems().get(0)).getText().getText());
        PairItem answer = (PairItem) entry.getItems().get(1);
        assertEquals(30, answer.getFirst().getId());
        assertEquals("Accept", answer.getSecond().getCaption().getText());
        assertEquals(31, answer.getSecond().getId());
        assertEquals(Arrays.asList("Cancel/hidden"), captions(entry));
    }

    @Test
    public void errorAndChoiceResults() {
        ControllerException wrong = new ControllerException("pin", "Wrong PIN");
        ErrorResult error = SectionFactory.errorResult(wrong);
        assertEquals("Wrong PIN", error.getMessage());
        // A plain ControllerException gives a result that is neither fatal nor a progress message;
        // passing true to buildErrorResult gives a fatal one.
        assertFalse(error.isFatal() || error.isProgress());
        assertTrue(SectionFactory.buildErrorResult(wrong, true).isFatal());
        assertTrue(SectionFactory.buildInfoResult("Sending", "").isProgress());
        assertFalse(SectionFactory.messageResult("Done").isProgress());

        Section choice = SectionFactory.buildPrimarySection(true);
        assertEquals(Arrays.asList("Yes", "No"), labels(choice));
        // Yes carries weight 17 and No weight 0, the same numbers as the OK and Cancel button ids
        // on the screens above.
        assertEquals(17, choice.getEntries().get(0).getWeight());
        assertEquals(0, choice.getEntries().get(1).getWeight());

        // The transaction chosen in the results (their index) offers accept, reject and later.
        Section transaction = SectionFactory.buildTransactionSection();
        assertEquals("What do you want to do with this transaction?", transaction.getValue());
        assertEquals(Arrays.asList("Accept", "Reject", "Later"), labels(transaction));
        assertEquals(7, transaction.getEntries().get(2).getWeight());

        // The secure channel's activation names the current profile.
        Section activation = SectionFactory.buildEntitySection((ClientConfig) results.get(2));
        // The question embeds the serial 0001234567 from the activation data of the profile added
        // in start.
        assertEquals("Activate the account for 0001234567?", activation.getValue());
    }

    private static List<String> labels(Section section) {
        List<String> labels = new ArrayList<>();
        // Labels are collected in entry order, so the assertions also check the order of the
        // choices.
        for (Section.Entry entry : section.getEntries()) {
            labels.add(entry.getLabel());
        }
        return labels;
    }
}
