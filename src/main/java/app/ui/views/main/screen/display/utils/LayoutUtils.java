package app.ui.views.main.screen.display.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import app.ui.views.main.screen.display.widgets.ItemViews;
import app.ui.views.main.screen.display.widgets.LayoutHelper;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.models.config.elements.AccountInfo;
import com.cyvevex.dp4mobile.common.models.content.element.Layout;
import com.cyvevex.dp4mobile.common.models.screen.field.AmountItem;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Sizes, images and the content area of the screen.
 */
public final class LayoutUtils {

    private LayoutUtils() {
    }

    /** Icons are 48 dp square. */
    public static int getIconSize(DisplayMetrics metrics) {
        return Math.round(48 * metrics.density);
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int toColor(AccountInfo color) {
        return Color.rgb(color.getRed(), color.getGreen(), color.getBlue());
    }

    /** An image of the app's assets, by its name. */
    public static BitmapDrawable loadDrawable(String name) throws ControllerException {
        try (InputStream in = DPMobileApplication.getAssetManager().open(name)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IllegalArgumentException(name);
            }
            return new BitmapDrawable(Resources.getSystem(), bitmap);
        } catch (Exception e) {
            throw new ControllerException(name, e);
        }
    }

    /**
     * Adds the scrolling content area below the header and returns the column the items go in.
     * Its background is the named image over the fill colour (or the fill colour alone); a locked
     * screen is shown in portrait only; with navigation buttons the views, not the area, take the
     * focus.
     */
    public static LinearLayout createMainLayout(LinearLayout root, String backgroundAsset, Layout backgroundStyle,
            AccountInfo backgroundFill, boolean navigationButtons, boolean lockPortrait) throws ControllerException {
        Context context = root.getContext();
        ScrollView area = new ScrollView(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        int padding = dpToPx(16);
        column.setPadding(padding, padding, padding, padding);
        area.addView(column);
        root.addView(area, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        if (backgroundAsset != null) {
            area.setBackground(new LayoutHelper(area, loadDrawable(backgroundAsset), backgroundFill));
        } else if (backgroundFill != null) {
            area.setBackgroundColor(toColor(backgroundFill));
        }
        area.setFocusable(!navigationButtons);
        if (lockPortrait) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        return column;
    }

    /**
     * The countdown bar under its caption: full (max = progress = total ms) in the item's colour.
     */
    public static void addProgressBar(ProgressBar bar, AmountItem item, LinearLayout layout, int totalMillis,
            boolean navigationButtons, ArrayList<View> views) {
        if (item.getCaption() != null) {
            layout.addView(ItemViews.createTextView(layout.getContext(), item.getCaption().getText(),
                    item.getCaption().getLayout(), null));
        }
        bar.setMax(totalMillis);
        bar.setProgress(totalMillis);
        if (item.getColor() != null) {
            bar.setProgressTintList(ColorStateList.valueOf(toColor(item.getColor())));
        }
        layout.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (navigationButtons) {
            views.add(bar);
        }
    }

    /** The style's colour, when it has one, as the background. */
    public static void applyBackground(Layout style, RelativeLayout layout) {
        if (style.getTextColor() != 0) {
            layout.setBackgroundColor(0xFF000000 | style.getTextColor());
        }
    }
}
