/*
 * A GregorianCalendar that also keeps a Persian year, month and day, rederived from the
 * millisecond time whenever set, setTimeInMillis or setTimeZone runs. The millis become a Julian
 * day number, which PersianCalendarUtils turns into the Persian fields; setPersianDate goes the
 * other way. The month is held zero-based and shown one-based.
 */
package ir.hamsaa.persiandatepicker.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class PersianCalendar extends GregorianCalendar {

    private int year;
    /**
     * Zero-based; getMonth adds one, while getMonthName indexes with it as is.
     */
    private int month;
    private int day;
    private String separator = "/";

    public PersianCalendar() {
        super();
        setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public PersianCalendar(long date) {
        setTimeInMillis(date);
    }

    /**
     * The constant is the origin that updatePersianFields subtracts; the floorMod term adds the
     * current time within the day, so a newly set date keeps its clock time.
     */
    private long dayToMillis(long day) {
        return -210866803200000L + (day * 86400000L) + PersianCalendarUtils.floorMod(getTimeInMillis() - (-210866803200000L), 86400000.0);
    }

    private String twoDigits(int n) {
        if (n < 10) {
            return "0" + n;
        }
        return String.valueOf(n);
    }

    protected void updatePersianFields() {

        long millis = this.getTimeInMillis();
        long mptd = 86400000L;
        // Whole days since that same origin, used as the Julian day number.
        long theDay = (long) Math.floor(millis - (-210866803200000L)) / mptd;
        long persianPacked = PersianCalendarUtils.julianDayToPersian(theDay);
        // Unpacks year << 16 | month << 8 | day; for 1402, 4 and 9 packed that way, the shifts and
        // masks give back 1402, 4 and 9.
        long theYear = persianPacked >> 16;
        int theMonth = (int) (persianPacked & 0xff00) >> 8;
        int theDayMonth = (int) (persianPacked & 0xff);
        // No year zero: a computed 0 becomes -1, and setPersianDate adds one back to non-positive
        // years.
        theYear = (theYear <= 0) ? theYear - 1 : theYear;

        this.year = (int) theYear;
        this.month = theMonth;
        this.day = theDayMonth;
    }

    /**
     * Takes a one-based month and passes it on zero-based; setTimeInMillis then replaces these
     * fields with values rederived from the millis, so the stored month ends up zero-based.
     */
    public void setPersianDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.setTimeInMillis(dayToMillis(PersianCalendarUtils.persianToJulianDay((this.year > 0) ? this.year : this.year + 1, this.month - 1, this.day)));
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return (month + 1);
    }

    public String getMonthName() {
        return DateNames.monthNames[month];
    }

    public int getDay() {
        return day;
    }

    /**
     * The names are indexed from Saturday, so Friday falls through to index 6.
     */
    public String getDayName() {
        int day = this.get(DAY_OF_WEEK);
        switch (day) {
            case Calendar.SATURDAY:
                return DateNames.dayNames[0];
            case Calendar.SUNDAY:
                return DateNames.dayNames[1];
            case Calendar.MONDAY:
                return DateNames.dayNames[2];
            case Calendar.TUESDAY:
                return DateNames.dayNames[3];
            case Calendar.WEDNESDAY:
                return DateNames.dayNames[4];
            case Calendar.THURSDAY:
                return DateNames.dayNames[5];
            default:
                return DateNames.dayNames[6];
        }
    }

    public String getFullDate() {
        return getDayName() + "  " + getDay() + "  " + getMonthName() + "  " + getYear();
    }

    public String getNumericDate() {
        return twoDigits(getYear()) + separator + twoDigits(getMonth()) + separator + twoDigits(getDay());
    }

    @Override
    public boolean equals(Object object) {
        return super.equals(object);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Calling getTimeInMillis in updatePersianFields makes Calendar first recompute its time from
     * the changed field.
     */
    @Override
    public void set(int field, int value) {
        super.set(field, value);
        updatePersianFields();
    }

    @Override
    public void setTimeInMillis(long millis) {
        super.setTimeInMillis(millis);
        updatePersianFields();
    }

    @Override
    public void setTimeZone(TimeZone zone) {
        super.setTimeZone(zone);
        updatePersianFields();
    }

    @Override
    public String toString() {
        String oldString = super.toString();
        // Drops Calendar's closing bracket so the Persian date is appended inside it.
        String newString = oldString.substring(0, oldString.length() - 1) + ",PersianDate=" +
                getNumericDate() + "]";
        return newString;
    }

}
