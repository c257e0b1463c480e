/*
 * Converts a digit string into Persian words. It splits the number into three-digit groups from
 * the right, words each non-zero group, adds the scale word and joins the parts with " و ".
 */
package ir.dalberen.ips.utils;

import java.util.ArrayList;
import java.util.List;

// A number, with or without thousands separators, in Persian words
public class PersianNumbersToLettersConverter {
    private static final String[] ones = {"", "یک", "دو", "سه", "چهار", "پنج", "شش", "هفت", "هشت", "نه"};
    private static final String[] teens = {"ده", "یازده", "دوازده", "سیزده", "چهارده", "پانزده", "شانزده", "هفده", "هجده", "نوزده"};
    private static final String[] tens = {"", "", "بیست", "سی", "چهل", "پنجاه", "شصت", "هفتاد", "هشتاد", "نود"};
    private static final String[] hundreds = {"", "صد", "دویست", "سیصد", "چهارصد", "پانصد", "ششصد", "هفتصد", "هشتصد", "نهصد"};
    private static final String[] scales = {"", "هزار", "میلیون", "میلیارد", "تریلیون", "کوادریلیون"};

    /**
     * Commas and surrounding spaces are removed first. Anything else that is not 1–18 digits
     * returns an empty string.
     */
    public String getParsedString(String number) {
        String digits = number.replace(",", "").trim();
        if (!digits.matches("\\d{1,18}"))
            return "";
        long value = Long.parseLong(digits);
        if (value == 0)
            return "صفر";
        List<String> parts = new ArrayList<>();
        // For 1,002,003 the groups are 3 (scale 0), 2 (scales[1]) and 1 (scales[2]). Each is put
        // at the front, so the output reads from largest to smallest. Zero groups are skipped.
        for (int scale = 0; value > 0; scale++, value /= 1000) {
            int group = (int) (value % 1000);
            if (group > 0)
                parts.add(0, threeDigits(group) + (scale > 0 ? " " + scales[scale] : ""));
        }
        return String.join(" و ", parts);
    }

    private String threeDigits(int number) {
        List<String> words = new ArrayList<>();
        if (number >= 100)
            words.add(hundreds[number / 100]);
        int rest = number % 100;
        // Remainders 10–19 use the teens table, because those are single words rather than tens
        // plus ones.
        if (rest >= 10 && rest < 20) {
            words.add(teens[rest - 10]);
        } else {
            if (rest >= 20)
                words.add(tens[rest / 10]);
            if (rest % 10 > 0)
                words.add(ones[rest % 10]);
        }
        return String.join(" و ", words);
    }
}
