package ir.melnovio.location;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

import ir.rentera.JalaliDate;

/**
 * Shows a server date ("yyyy-MM-dd") as a Jalali date ("yyyy/m/d").
 */
public class DateUtils {

    public static String format(String gregorianDate) {
        GregorianCalendar calendar = new GregorianCalendar();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(gregorianDate));
        } catch (ParseException e) {
            // An unreadable date is shown as the server sent it.
            return gregorianDate;
        }
        JalaliDate date = new JalaliDate(calendar);
        return date.getYear() + "/" + date.getMonth() + "/" + date.getDay();
    }
}
