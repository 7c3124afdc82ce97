package ir.rentera;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Holds a Jalali year, month and day as plain fields. The setters do no range checks, and equality
 * compares only these three fields.
 */
public class JalaliDate {

    /**
     * the year of this jalali date
     */
    private int year;
    /**
     * the month of this jalali date
     */
    private int month;
    /**
     * the day of this jalali date
     */
    private int day;


    /**
     * Constructor this class with current date
     * this instance initialize with current time
     */
    public JalaliDate() {
        GregorianCalendar calendar = new GregorianCalendar();
        setFromGregorian(calendar);
    }

    /**
     * Constructor this class with date
     *
     * @param year  the year of this jalali date
     * @param month the month of this jalali date
     * @param day   the day of this jalali date
     */
    public JalaliDate(int year, int month, int day) {
        setDate(year, month, day);
    }

    /**
     * Constructor this class with gregorian calendar
     *
     * @param calendar gregorian calendar object for convert to Jalali
     */
    public JalaliDate(GregorianCalendar calendar) {
        setFromGregorian(calendar);
    }

    /**
     * convert this gregorian calendar to julian and return as int value
     * @param calendar this gregorian calendar
     * @return julian date as int
     */
    private int toJulianDay(GregorianCalendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so 1 is added to get 1 to 12.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // With truncating division this is -1 for January and February and 0 otherwise. Those two
        // months are therefore counted at the end of the previous year.
        int m12 = (month - 14) / 12;

        int j = 1461 * (year + 4800 + m12) / 4 + 367 * (month - 2 - 12 * m12) / 12 - 3 * ((year + 4900 + m12) / 100) / 4 + day - 32075;

        // A further shift based on year and month. These values are only subtracted from each
        // other or passed to julianDayToGregorian, so both sides must keep using this same
        // formula.
        j = j - ((year + 100100 + (month - 8) / 6) / 100) * 3 / 4 + 752;

        return j;
    }

    /**
     * convert this int value to the gregorian calendar
     * @param jdn julian date as int
     * @return jdn gregorian date
     */
    private GregorianCalendar julianDayToGregorian(int jdn) {
        int j = 4 * jdn + 139361631;
        j = j + (4 * jdn + 183187720) / 146097 * 3 / 4 * 4 - 3908;
        int i = (j % 1461) / 4 * 5 + 308;
        int day = (i % 153) / 5 + 1;
        int month = ((i / 153) % 12) + 1;
        // The count runs from March. (8 - month) / 6 is 1 only for January and February, which
        // moves them into the next year.
        int year = j / 1461 - 100100 + (8 - month) / 6;

        // GregorianCalendar takes a zero-based month.
        return new GregorianCalendar(year, month - 1, day);
    }

    /**
     * return gregorian date of the first day of this jalali year
     * @return gregorian date of the first day of this jalali year
     */
    private GregorianCalendar toGregorian() {
        // Returns the March date in year + 621 on which this Jalali year begins. b must stay
        // ascending, since the loop stops at the first entry greater than the year. For a year at
        // or past the last entry, gDay stays 0.
        int gDay = 0;
        GregorianCalendar gDate;

        int[] b = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
                1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};
        int jy = getYear();
        int gy = jy + 621;
        int jp = b[0];
        int mj = -14;
        for (int j = 1; j <= 19; j++) {
            int jm = b[j];
            int jump = jm - jp;

            if (jy >= jm) {
                mj += (jump / 33) * 8 + (jump % 33) / 4;
                jp = jm;
            }
            else {
                int jj = jy - jp;
                mj += (jj / 33) * 8 + ((jj % 33) + 3) / 4;
                if ((jump % 33 == 4) && (jump - jj == 4)) {
                    mj += 1;
                }
                int gj = mj + 20;

                int gsal = gy / 4 - (gy / 100 + 1) * 3 / 4 - 150;
                gj = gj - gsal;
                // day in March of the first jalali day
                gDay = gj;
                break;
            }
        }

        // calculate index of first jalali month day in gregorian
        gDate = new GregorianCalendar(gy, 2, gDay);
        return gDate;
    }


    /**
     * set this jalali date from this julian day
     * @param jdn julian date as int
     */
    private void setFromJulianDay(int jdn) {
        // Assumes the Jalali year that begins in this Gregorian year is year - 621, then measures
        // jDay as days from its first day.
        int year = julianDayToGregorian(jdn).get(Calendar.YEAR);
        int buf = -621 + year;
        JalaliDate jd = new JalaliDate(buf, 1, 1);
        GregorianCalendar gd = jd.toGregorian();

        int jDay = jdn - toJulianDay(gd);

        int jMonth = 1;

        // Months 1 to 6 have 31 days, covering offsets 0 to 185. For example, offset 40 gives
        // month 2, day 10, and offset 186 gives month 7, day 1.
        if (jDay >= 0) {
            if (jDay <= 185) {
                jMonth += jDay / 31;
                jDay = jDay % 31;
            }
            else {
                jDay -= 186;
                jMonth += 6;
                jMonth += jDay / 30;
                jDay = jDay % 30;
            }
        }

        else {
            // A date before the first day belongs to the previous Jalali year. Offset -1 becomes
            // 178, which is month 12, day 29, or day 30 when leapRemainder(buf) is 1.
            jDay += 179;
            if (leapRemainder(buf) == 1) {
                jDay += 1;
            }
            year -= 1;
            jMonth += 6;
            jMonth += jDay / 30;
            jDay = jDay % 30;
        }
        int jYear = year - 621;
        setDate(jYear, jMonth, jDay + 1);
    }

    /**
     * check remainder of this jalali year. if this jalali year is leap year, jalali month have 30 days
     * @param year the year of this jalali date
     * @return remainder of the year in its cycle; 1 means a leap year
     */
    private int leapRemainder(int year) {

        // Returns 0 to 4, with -1 from the modulo mapped to 4. It stays 0 for years at or past the
        // last table entry.
        int remainder = 0;

        int[] b = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181,
                1210, 1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};
        int jy = year;
        int jp = b[0];

        for (int j = 1; j <= 19; j++) {
            int jm = b[j];
            int jump = jm - jp;
            if (jy >= jm) {
                jp = jm;
            }
            else {
                int jj = jy - jp;
                if ((jump - jj) < 6) {
                    jj = jj - jump + ((jump + 4) / 33) * 33;
                }
                remainder = ((jj + 1) % 33 - 1) % 4;
                if (remainder == -1) {
                    remainder = 4;
                }
                break;
            }
        }
        return remainder;
    }

    /**
     * get the day of this jalali date
     * @return this jalali day
     */
    public int getDay() {
        return day;
    }

    /**
     * set this jalali date with this jalali year, month and day
     * @param jYear the year of jalali date
     * @param jMonth the month of jalali date
     * @param jDay the day of jalali date
     */
    public void setDate(int jYear, int jMonth, int jDay) {
        // Values are stored as given, with no validation.
        setYear(jYear);
        setMonth(jMonth);
        setDay(jDay);
    }

    /**
     * convert this gregorian date to jalali date
     * @param date gregorian date for convert to jalali date
     * @see #setFromJulianDay(int jdn)
     */
    public void setFromGregorian(GregorianCalendar date) {
        setFromJulianDay(toJulianDay(date));
    }

    /**
     * get the month of this jalali date
     * @return this jalali month
     */
    public int getMonth() {
        return month;
    }

    /**
     * get the year of this jalali date
     * @return this jalali year
     */
    public int getYear() {
        return year;
    }

    /**
     * set this jalali month
     * @param jMonth this jalali month
     */
    public void setMonth(int jMonth) {
        month = jMonth;
    }

    /**
     * set this jalali year
     * @param jYear this jalali year
     */
    public void setYear(int jYear) {
        year = jYear;
    }

    /**
     * set this jalali day
     * @param jDay this jalali day
     */
    public void setDay(int jDay) {
        day = jDay;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        JalaliDate that = (JalaliDate) obj;
        return year == that.year &&
                month == that.month &&
                day == that.day;
    }

    @Override
    public int hashCode() {
        return (year * 31 + month) * 31 + day;
    }

    /**
     * get this date as String
     * @return this jalali date as String
     */
    @Override
    public String toString() {
        // Zero-padded, for example 1402-01-05. Years outside 0 to 9999 come out wider.
        return String.format("%04d-%02d-%02d", getYear(), getMonth(), getDay());
    }
}
