package app.ui.views.main.screen.display.utils;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Marks the screen's views with the key or id they show (the view's tag), so that a view can be
 * found by it (View.findViewWithTag) by accessibility and UI automation. A missing view (null) is
 * left alone.
 */
public final class ViewStyler {

    private ViewStyler() {
    }

    private static void mark(View view, Object key) {
        if (view != null) {
            view.setTag(key);
        }
    }

    public static void styleList(ListView list, String key) {
        mark(list, key);
    }

    public static void styleButton(Button button, int id) {
        mark(button, id);
    }

    public static void styleInput(EditText input, int id) {
        mark(input, id);
    }

    public static void styleLayout(View layout, int state) {
        mark(layout, state);
    }

    public static void styleLabel(TextView label, String key) {
        mark(label, key);
    }

    public static void styleValue(TextView value, String key) {
        mark(value, key);
    }

    public static void styleMessage(View message, int messageId) {
        mark(message, messageId);
    }
}
