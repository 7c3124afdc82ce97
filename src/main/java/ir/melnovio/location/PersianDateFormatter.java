/*
 * Converts a Gregorian Calendar to a Jalali date through JalaliDate. It then writes that date as
 * day, month name and the year within its century, optionally preceded by the weekday name, taking
 * the names from string arrays.
 */
package ir.melnovio.location;

import android.content.Context;

import ir.rentera.JalaliDate;
import ir.speedapp.user.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class PersianDateFormatter extends JalaliDate {

    /**
     * The cast requires a GregorianCalendar; any other Calendar subclass throws
     * ClassCastException.
     */
    public static JalaliDate toPersianCalendar(Calendar gDate) {
        return new JalaliDate((GregorianCalendar) gDate);
    }

    public static String formatDate(Calendar gDate, Context context) {
        return formatDate(gDate, context, true);
    }

    public static String formatDate(Calendar gDate, Context context, boolean shortFormat) {
        // Calendar numbers Sunday as 1, so Sunday becomes index 0 of weekday_names.
        int dayOfWeek = gDate.get(Calendar.DAY_OF_WEEK) - 1;
        String[] months = context.getResources().getStringArray(R.array.month_names);
        String[] days = context.getResources().getStringArray(R.array.weekday_names);
        JalaliDate pdate = toPersianCalendar(gDate);
        int year = pdate.getYear();
        int yearHundredPortion = year / 100 * 100;
        // The year within its century; for example, 1402 gives 1402 % 1400 = 2, printed with %d as
        // "2".
        int shortYear = year % yearHundredPortion;
        if (shortFormat) {
            return String.format(Locale.getDefault(), "%d %s %d", pdate.getDay(), months[pdate.getMonth() - 1], shortYear);
        } else {
            return String.format(Locale.getDefault(), "%s %d %s %d", days[dayOfWeek], pdate.getDay(), months[pdate.getMonth() - 1], shortYear);
        }
    }
}
