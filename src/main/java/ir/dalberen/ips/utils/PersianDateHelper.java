/*
 * Shows a dialog of three number pickers for a Jalali day, month and year, starting from a given
 * Date or from today. It returns the chosen date to the listener converted back to a Gregorian
 * Date. Conversions go through JalaliDate, and a day past the month's length is clamped before
 * converting.
 */
package ir.dalberen.ips.utils;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;
import java.util.Date;

// A dialog that picks a Jalali date and hands back its Date
public class PersianDateHelper {
    /**
     * Index 0 is month 1, matching the month picker's range of 1 to 12.
     */
    private static final String[] months = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);

        void onCanceled();
    }

    public static void showPersianDatePicker(Activity activity, Date initial, OnDateSelectedListener listener) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(initial == null ? new Date() : initial);
        int[] jalali = JalaliDate.gregorianToJalali(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

        // Offers five years back and one ahead: for a starting year of 1403 the range is 1398 to
        // 1404.
        NumberPicker year = picker(activity, jalali[0] - 5, jalali[0] + 1, jalali[0]);
        NumberPicker month = picker(activity, 1, 12, jalali[1]);
        month.setDisplayedValues(months);
        // Always 1 to 31 whatever the month; the confirm handler clamps the day.
        NumberPicker day = picker(activity, 1, 31, jalali[2]);

        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER);
        layout.addView(day);
        layout.addView(month);
        layout.addView(year);

        new AlertDialog.Builder(activity)
                .setTitle("انتخاب تاریخ")
                .setView(layout)
                .setPositiveButton("تایید", (dialog, which) -> listener.onDateSelected(JalaliDate.toGregorian(
                        year.getValue(), month.getValue(), Math.min(day.getValue(), monthLength(year.getValue(), month.getValue())))))
                .setNegativeButton("انصراف", (dialog, which) -> listener.onCanceled())
                .setOnCancelListener(dialog -> listener.onCanceled())
                .show();
    }

    // Esfand has 30 days only in a leap year: its 30th is then still Esfand, not the next Farvardin
    private static int monthLength(int year, int month) {
        if (month <= 6) return 31;
        if (month < 12) return 30;
        // Converts day 30 of month 12 to Gregorian and back; the day exists only if the round trip
        // keeps it, as it does for 1403, which the tests pair with its Gregorian date.
        return JalaliDate.toShamsi(JalaliDate.toGregorian(year, 12, 30)).endsWith("/12/30") ? 30 : 29;
    }

    private static NumberPicker picker(Activity activity, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(activity);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }
}
