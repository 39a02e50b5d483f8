/*
 * Static builders that make each kind of screen item into views and add them to a LinearLayout.
 * Rows and paired buttons use ConfigManager as their click listener, while the header button calls
 * ConfigManager.onCommand directly. Every text-bearing view is styled through applyLayout, and
 * buttons, inputs and labels get a tag through ViewStyler. When navigationButtons is true, each
 * builder appends its focusable views to the views list in on-screen order. That list has the
 * shape LayoutHelper.linkViews chains into a focus and accessibility order. None of these builders
 * links the views itself.
 */
package app.ui.views.main.screen.display.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dp.ui.widgets.CommandButton;
import app.ui.views.main.screen.display.callbacks.ScreenCallbacks;
import app.ui.views.main.screen.display.utils.LayoutUtils;
import app.ui.views.main.screen.display.utils.ViewStyler;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.ConfigManager;
import com.cyvevex.dp4mobile.common.models.content.element.Layout;
import com.cyvevex.dp4mobile.common.models.content.element.Option;
import com.cyvevex.dp4mobile.common.models.content.element.StyledText;
import com.cyvevex.dp4mobile.common.models.content.holder.CardInfo;
import com.cyvevex.dp4mobile.common.models.screen.field.ButtonItem;
import com.cyvevex.dp4mobile.common.models.screen.field.FieldItem;
import com.cyvevex.dp4mobile.common.models.screen.field.FieldPair;
import com.cyvevex.dp4mobile.common.models.screen.field.GroupItem;
import com.cyvevex.dp4mobile.common.models.screen.field.ItemDescriptor;
import com.cyvevex.dp4mobile.common.models.screen.field.PairItem;
import com.cyvevex.dp4mobile.common.models.screen.field.Section;
import com.cyvevex.dp4mobile.common.models.screen.field.TextItem;

import java.util.ArrayList;

/**
 * Makes the views of a screen's items. Buttons and list rows are CommandButtons, whose click
 * ConfigManager takes as the command of their id.
 */
public final class ItemViews {

    /**
     * Static helpers only, so the class is never instantiated.
     */
    private ItemViews() {
    }

    /** The screen shows only this text, centred (while the app starts or restarts). */
    public static void showPlaceholder(Activity activity, LinearLayout root, String text) {
        // Clears whatever the screen showed before, so the placeholder is the root's only child.
        root.removeAllViews();
        TextView view = new TextView(activity);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        // Filling the root both ways makes the centred gravity the centre of the whole screen
        // area.
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** A dialog asking the section's text; one of its entries must be picked. */
    public static AlertDialog.Builder createChoiceDialogBuilder(Context context, Section section) {
        // With cancelable false, back or an outside touch cannot close the dialog, so the caller
        // must add the entries and handle the pick.
        return new AlertDialog.Builder(context).setTitle(section.getValue()).setCancelable(false);
    }

    /** The layout's size (sp), colour (RGB) and style, where set, over the typeface given. */
    public static void applyLayout(Context context, TextView view, Layout layout, Typeface typeface) {
        // A null layout leaves every default in place and also drops the typeface argument, so a
        // bold typeface takes effect only when a layout is given.
        if (layout == null) {
            return;
        }
        // A size of zero or less keeps the view's inherited size.
        if (layout.getTextSize() > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, layout.getTextSize());
        }
        // Zero means no colour. Any other value has its alpha forced opaque, so 0x336699 is
        // applied as 0xFF336699.
        if (layout.getTextColor() != 0) {
            view.setTextColor(0xFF000000 | layout.getTextColor());
        }
        // Always applied when a layout exists: getTextStyle's style bits go onto the given
        // typeface, or onto the view's current one when none is given.
        view.setTypeface(typeface != null ? typeface : view.getTypeface(), layout.getTextStyle());
    }

    /**
     * The row's children split its width by the layout weights that createButton sets.
     */
    public static LinearLayout createButtonLayout(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }

    /** A button sending the command id; weight is its share of the button row. */
    public static Button createButton(Context context, int id, String text, int weight, Layout layout) {
        CommandButton button = new CommandButton(context, id);
        button.setText(text);
        // A width of 0 with a weight makes the row share its width by weights, so two buttons of
        // weight 1 each take half.
        button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        applyLayout(context, button, layout, null);
        // Tagged with the command id, so the button can be found by it.
        ViewStyler.styleButton(button, id);
        return button;
    }

    /** The field's label and its input (digits only, hidden, limited and preset as the item says). */
    public static EditText createEditField(Context context, FieldItem item, LinearLayout layout, boolean navigationButtons,
            ArrayList<View> views, Layout style) {
        // The definition's text goes above the input as its caption.
        if (item.getDefinition() != null) {
            layout.addView(createTextView(context, item.getDefinition().getText(), item.getDefinition().getLayout(), null));
        }
        EditText field = new EditText(context);
        // The password variation must match the input class: masked digits give TYPE_CLASS_NUMBER
        // | TYPE_NUMBER_VARIATION_PASSWORD, and masked text gives the TEXT pair.
        int type = item.isNumeric() ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT;
        if (item.isMasked()) {
            type |= item.isNumeric() ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        field.setInputType(type);
        // A max length of zero or less means no limit. setFilters replaces any existing filters,
        // so this length filter is the only one.
        if (item.getMaxLength() > 0) {
            field.setFilters(new InputFilter[] { new InputFilter.LengthFilter(item.getMaxLength()) });
        }
        // A null value leaves the field empty.
        if (item.getValue() != null) {
            field.setText(item.getValue());
        }
        applyLayout(context, field, style, null);
        // The tag is the item id, under which the field's entry is found later.
        ViewStyler.styleInput(field, item.getId());
        layout.addView(field);
        // Only the input joins the navigation list; its caption does not.
        if (navigationButtons) {
            views.add(field);
        }
        return field;
    }

    /**
     * Used by most of the other builders; the view is returned unattached, and the caller adds it.
     */
    public static TextView createTextView(Context context, String text, Layout layout, Typeface typeface) {
        TextView view = new TextView(context);
        view.setText(text);
        applyLayout(context, view, layout, typeface);
        return view;
    }

    /** The header's button: the item's icon, sending the item's id. */
    public static void setupHeaderButton(ImageButton button, final ItemDescriptor item, BitmapDrawable icon) {
        // The button is made visible only here, so a header without an item keeps the button's
        // previous visibility.
        button.setImageDrawable(icon);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The final item is captured, and a click sends its id straight to onCommand.
                ConfigManager.getInstance().onCommand(item.getId());
            }
        });
    }

    /** A list or menu row: the option's icon, label and subtitle, sending the item's id. */
    public static void addItemView(ItemDescriptor item, LinearLayout layout, int state, DisplayMetrics metrics,
            boolean sessionTimeout, boolean navigationButtons, ArrayList<View> views) throws ControllerException {
        Option option = item.getDisplay();
        CommandButton row = new CommandButton(layout.getContext(), item.getId());
        // For example, label "Pay" with subtitle "Card 1" gives "Pay\nCard 1"; a null subtitle
        // gives the label alone.
        row.setText(option.getSubtitle() == null ? option.getLabel() : option.getLabel() + "\n" + option.getSubtitle());
        row.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        if (option.getIconName() != null) {
            // A failed image load throws ControllerException out of this method before the row is
            // added.
            BitmapDrawable icon = LayoutUtils.loadDrawable(option.getIconName());
            int size = LayoutUtils.getIconSize(metrics);
            // setCompoundDrawables draws using the drawable's bounds, so they are set first: 48 dp
            // at density 2 gives a 96 px square.
            icon.setBounds(0, 0, size, size);
            row.setCompoundDrawables(icon, null, null, null);
        }
        applyLayout(layout.getContext(), row, option.getLayout(), null);
        ViewStyler.styleButton(row, item.getId());
        // ConfigManager handles the click and reads the command from the CommandButton.
        row.setOnClickListener(ConfigManager.getInstance());
        layout.addView(row);
        if (navigationButtons) {
            views.add(row);
        }
    }

    /** A label and, under it, its value in bold. */
    public static void addFieldPair(Context context, FieldPair pair, LinearLayout layout, boolean navigationButtons,
            ArrayList<View> views) {
        // The label comes first and the value second, so the value appears under the label.
        for (StyledText text : new StyledText[] { pair.getLabel(), pair.getValue() }) {
            // The comparison is by identity, which picks bold for the value entry; it shows only
            // if that text has a layout.
            TextView view = createTextView(context, text.getText(), text.getLayout(),
                    text == pair.getValue() ? Typeface.DEFAULT_BOLD : null);
            layout.addView(view);
            if (navigationButtons) {
                views.add(view);
            }
        }
    }

    /** A message: its heading, then its label/value rows. */
    public static void addGroup(Context context, GroupItem group, LinearLayout layout, boolean navigationButtons,
            ArrayList<View> views) {
        // The header is built from the current activity rather than from the context passed in.
        TextView header = createTextItemView(group.getHeader());
        layout.addView(header);
        if (navigationButtons) {
            views.add(header);
        }
        // Each pair adds two views, so a group with 3 pairs adds 7 views, and with navigation 7
        // list entries.
        for (FieldPair pair : group.getPairs()) {
            addFieldPair(context, pair, layout, navigationButtons, views);
        }
    }

    /** A text over the current activity, with the words spoken for it when it has them. */
    public static TextView createTextItemView(TextItem item) {
        // The current activity serves as the context here, since this method takes none.
        TextView view = createTextView(DPMobileApplication.getCurrentActivity(), item.getText().getText(),
                item.getText().getLayout(), null);
        if (item.getDescription() != null) {
            // The description replaces the displayed text as what screen readers speak.
            view.setContentDescription(item.getDescription());
        }
        ViewStyler.styleLabel(view, item.getKey());
        return view;
    }

    /** A card of the results list: a frame, known by its card. */
    public static void addCard(CardInfo card, LinearLayout layout, int state, boolean sessionTimeout,
            boolean navigationButtons, ArrayList<View> views) {
        // An empty full-width frame 48 dp tall, tagged with the card object so it can be found by
        // that card.
        LinearLayout frame = new LinearLayout(layout.getContext());
        frame.setTag(card);
        layout.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutUtils.dpToPx(48)));
        if (navigationButtons) {
            views.add(frame);
        }
    }

    /** Two buttons side by side (accept and reject) in the content. */
    public static void addPair(Context context, PairItem pair, LinearLayout layout, boolean navigationButtons,
            ArrayList<View> views, Layout style) {
        // The first button goes left and the second right, each with weight 1, so each takes half
        // the row.
        LinearLayout row = createButtonLayout(context);
        for (ButtonItem item : new ButtonItem[] { pair.getFirst(), pair.getSecond() }) {
            Button button = createButton(context, item.getId(), item.getCaption().getText(),
                    ScreenCallbacks.DEFAULT_BUTTON_WEIGHT, style);
            // Unlike createButton alone, these buttons get ConfigManager as their click listener.
            button.setOnClickListener(ConfigManager.getInstance());
            row.addView(button);
            if (navigationButtons) {
                views.add(button);
            }
        }
        // The row is added to the content only after both buttons are in it.
        layout.addView(row);
    }
}
