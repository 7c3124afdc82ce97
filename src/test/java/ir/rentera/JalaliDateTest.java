package ir.rentera;

import static org.junit.Assert.assertEquals;

import java.util.GregorianCalendar;

import org.junit.Test;

public class JalaliDateTest {

    @Test
    public void gregorianDaysBecomeJalaliDates() {
        // 1 Farvardin 1399 (Nowruz) fell on 20 March 2020; 1399 was a leap year, so Esfand closed on its 30th day.
        assertEquals(new JalaliDate(1399, 1, 1), new JalaliDate(new GregorianCalendar(2020, 2, 20)));
        assertEquals(new JalaliDate(1399, 12, 30), new JalaliDate(new GregorianCalendar(2021, 2, 20)));
        // equal dates find each other as keys
        assertEquals(new JalaliDate(1399, 1, 1).hashCode(), new JalaliDate(new GregorianCalendar(2020, 2, 20)).hashCode());
    }
}
