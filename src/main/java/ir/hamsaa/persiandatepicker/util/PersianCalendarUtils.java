/*
 * Static conversions between Julian day numbers and Persian dates on a 2820-year cycle of 1029983
 * days, with months zero-based and results packed as year << 16 | month << 8 | day.
 */
package ir.hamsaa.persiandatepicker.util;

public class PersianCalendarUtils {

    /**
     * Floored modulo of x by y, returned as long
     */
    public static long floorMod(double x, double y) {
        // The result takes the sign of y: floorMod(-1, 2820) gives 2819, not -1, so years before
        // 474 still map into the cycle.
        return (long) (x - (y * Math.floor(x / y)));
    }

    /**
     * Convert Julian day to Persian date, packed as year << 16 | month << 8 | day
     */
    public static long julianDayToPersian(long julianDay) {
        // Days since the first day of year 475, where the cycle arithmetic starts.
        double depoch = julianDay - persianToJulianDay(475L, 0, 1);
        double cycle = Math.floor(depoch / 1029983.0);

        long cycleYear = PersianCalendarUtils.floorMod(depoch, 1029983.0);

        long year;
        if (cycleYear == 1029982) {
            year = 2820;
        } else {
            year = (long) Math.floor(((2816.0 * cycleYear) + 1031337.0) / 1028522.0);
        }

        year = 474 + 2820 * (long) Math.floor(cycle) + year;

        long dayOfYear = 1 + julianDay - PersianCalendarUtils.persianToJulianDay(year, 0, 1);

        // The first six months have 31 days and the rest 30. For example, day 187 becomes 181, and
        // ceil(181 / 30) - 1 gives month 6.
        double monthDays = (dayOfYear <= 6 * 31) ? 31 : 30;
        long fixDayOfYear = (dayOfYear <= 6 * 31) ? dayOfYear : dayOfYear - 6;
        int month = (int) (Math.ceil((double) fixDayOfYear / monthDays) - 1);

        int day = (int) (julianDay - (PersianCalendarUtils.persianToJulianDay(year, month, 1) - 1));

        return (year << 16) | (month << 8) | day;
    }

    /**
     * Convert Persian date to Julian day
     */
    public static long persianToJulianDay(long year, int month, int day) {
        double epbase = year - 474L;
        long epyear = 474 + PersianCalendarUtils.floorMod(epbase, 2820.0);
        // Days before the month: month 7 gives 30 * 7 + 6 = 216, which equals 6 * 31 + 30.
        long mdays = (month < 7) ? (31 * month) : (30 * month + 6);
        return day +
                mdays +
                (long) Math.floor(((epyear * 682) - 110) / 2816.0) +
                (epyear - 1) * 365 +
                (long) Math.floor(epbase / 2820.0) * 1029983 +
                1948320;
    }

    public static boolean isLeapYear(int year) {
        return PersianCalendarUtils.floorMod((38.0 + (PersianCalendarUtils.floorMod(year - 474L, 2820.0) + 474L)) * 682.0, 2816.0) < 682;
    }
}
