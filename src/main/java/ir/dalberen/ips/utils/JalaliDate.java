/*
 * Converts between Gregorian dates and the Shamsi (Jalali) calendar using integer day counts.
 * gregorianToJalali turns a Gregorian year, month and day into a day number, then peels off Jalali
 * cycles, years and months. toGregorian runs the reverse count and builds a Date from January 1
 * plus an offset. toShamsi formats a Date in the device's default time zone as yyyy/MM/dd.
 */
package ir.dalberen.ips.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class JalaliDate {

    public static String toShamsi(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar months start at 0, while the converter expects 1–12.
        int[] j = gregorianToJalali(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        // Locale.ENGLISH keeps the digits Latin on devices with a Persian locale.
        return String.format(Locale.ENGLISH, "%04d/%02d/%02d", j[0], j[1], j[2]);
    }

    /**
     * For 2024-03-20 the day count is 1094997. That leaves 10227 after 90 cycles of 12053 days,
     * and exactly 7 blocks of 1461, so jy is 1403 with days 0. The result is 1403/01/01.
     */
    public static int[] gregorianToJalali(int gy, int gm, int gd) {
        int[] gDaysBeforeMonth = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        // The next year's leap count is used only after February, so a leap day counts once the
        // date has passed it.
        int gy2 = (gm > 2) ? (gy + 1) : gy;
        int days = 355666 + (365 * gy) + ((gy2 + 3) / 4) - ((gy2 + 99) / 100) + ((gy2 + 399) / 400) + gd + gDaysBeforeMonth[gm - 1];
        int jy = -1595 + (33 * (days / 12053));
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        // The first six Jalali months have 31 days (186 in total). The remaining months are
        // counted in 30-day steps.
        if (days < 186)
            return new int[]{jy, 1 + days / 31, 1 + (days % 31)};
        return new int[]{jy, 7 + (days - 186) / 30, 1 + ((days - 186) % 30)};
    }

    public static Date toGregorian(int jy, int jm, int jd) {
        jy += 1595;
        // For 1403/01/01, jy becomes 2998 and the day count comes out at 739330.
        int days = -355668 + (365 * jy) + ((jy / 33) * 8) + (((jy % 33) + 3) / 4) + jd + ((jm < 7) ? (jm - 1) * 31 : ((jm - 7) * 30) + 186);
        int gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            gy += 100 * (--days / 36524);
            days %= 36524;
            // After the century step, day offsets at or past 365 are shifted by one. This keeps
            // the following four-year split aligned.
            if (days >= 365) days++;
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        Calendar c = Calendar.getInstance();
        // clear removes the current time of day, so the Date falls at midnight in the default time
        // zone.
        c.clear();
        c.set(gy, Calendar.JANUARY, 1);
        // For 1403/01/01 the remainder is 2024 with 79 days. January 1 plus 79 days gives
        // 2024-03-20.
        c.add(Calendar.DAY_OF_YEAR, days);
        return c.getTime();
    }
}
