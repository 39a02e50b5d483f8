/*
 * Draws a content area's background as an optional fill colour with an image scaled to cover the
 * area and centred. It also chains a list of views into a focus and screen-reader order.
 * LayoutUtils.createMainLayout sets it as the scroll area's background.
 */
package app.ui.views.main.screen.display.widgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.ui.views.main.screen.display.utils.LayoutUtils;

import com.cyvevex.dp4mobile.common.models.config.elements.AccountInfo;

import java.util.ArrayList;

/**
 * A screen's background: the fill colour, with the image over it, scaled to cover the view and
 * centred. Also links the screen's views for keyboard and accessibility navigation.
 */
public class LayoutHelper extends Drawable {
    private final BitmapDrawable image;
    private final AccountInfo fill;

    public LayoutHelper(View view, BitmapDrawable image, AccountInfo fill) {
        this.image = image;
        this.fill = fill;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (fill != null) {
            canvas.drawColor(LayoutUtils.toColor(fill));
        }
        int width = image.getIntrinsicWidth();
        int height = image.getIntrinsicHeight();
        if (width > 0 && height > 0) {
            // The larger ratio covers both sides and crops the overflow: a 100x50 image in 300x300
            // bounds scales by 6, to 600x300.
            float scale = Math.max(bounds.width() / (float) width, bounds.height() / (float) height);
            width = Math.round(width * scale);
            height = Math.round(height * scale);
            // Splitting each size as w/2 and w - w/2 keeps odd sizes at their full width.
            image.setBounds(bounds.centerX() - width / 2, bounds.centerY() - height / 2,
                    bounds.centerX() + width - width / 2, bounds.centerY() + height - height / 2);
            image.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        image.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        image.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the fill may be absent.
        return PixelFormat.TRANSLUCENT;
    }

    /** Each view leads to the next one, in the order given, for focus and screen readers. */
    public static void linkViews(ArrayList<View> views) {
        // Views without an id get a generated one first, because the links below refer to ids.
        for (View view : views) {
            if (view.getId() == View.NO_ID) {
                view.setId(View.generateViewId());
            }
        }
        // Links each pair of neighbours both ways; a list of fewer than two views links nothing.
        for (int i = 0; i + 1 < views.size(); i++) {
            View view = views.get(i);
            View next = views.get(i + 1);
            view.setNextFocusDownId(next.getId());
            next.setNextFocusUpId(view.getId());
            view.setAccessibilityTraversalBefore(next.getId());
        }
    }
}
