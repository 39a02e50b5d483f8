package app.ui.views.main.screen.display.widgets;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.cyvevex.dp4mobile.common.models.screen.field.TimestampItem;

import java.util.Calendar;

/**
 * The date and time pickers of a screen (one at a time, kept statically with the calendar the
 * screen's listeners write each change to, so a choice outlives a redisplay).
 */
public class DateTimeWidget {
    private static DatePicker datePicker;
    private static TimePicker timePicker;
    private static Calendar tmpCalendar;

    private final long time;

    private DateTimeWidget(long time) {
        this.time = time;
    }

    /** Adds the caption and the pickers, set to the calendar given, else to the item's time. */
    public static DateTimeWidget create(TimestampItem item, Calendar calendar, LinearLayout layout) {
        Context context = layout.getContext();
        if (calendar == null) {
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(item.getTime());
        }
        if (item.getLabel() != null) {
            layout.addView(ItemViews.createTextView(context, item.getLabel().getText(), item.getLabel().getLayout(), null));
        }
        datePicker = new DatePicker(context);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker = new TimePicker(context);
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        layout.addView(datePicker);
        layout.addView(timePicker);
        return new DateTimeWidget(calendar.getTimeInMillis());
    }

    public static Calendar getTmpCalendar() {
        return tmpCalendar;
    }

    public static void setTmpCalendar(Calendar calendar) {
        tmpCalendar = calendar;
    }

    public static DatePicker getDatePicker() {
        return datePicker;
    }

    public static TimePicker getTimePicker() {
        return timePicker;
    }

    public static void reset() {
        datePicker = null;
        timePicker = null;
        tmpCalendar = null;
    }

    /** The time chosen (milliseconds), or the one shown first when nothing was changed. */
    public long getTimeLong() {
        return tmpCalendar != null ? tmpCalendar.getTimeInMillis() : time;
    }
}
