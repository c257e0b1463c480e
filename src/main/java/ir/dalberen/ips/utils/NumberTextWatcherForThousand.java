/*
 * Reformats an EditText's contents with comma thousands separators after each change. It strips
 * commas and formats the digits again. It writes the result back only when it differs, with the
 * watcher detached during the write.
 */
package ir.dalberen.ips.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Locale;

// Keeps thousands separators in the field while the user types
public class NumberTextWatcherForThousand implements TextWatcher {
    private final EditText editText;

    public NumberTextWatcherForThousand(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String digits = editable.toString().replace(",", "");
        // Empty text, any non-digit, or more than 18 digits leaves the text as typed. 18 digits
        // always fit in a long.
        if (digits.isEmpty() || !digits.matches("\\d{1,18}"))
            return;
        // For example, "1234567" or "1,23,4567" both become "1,234,567".
        String formatted = String.format(Locale.ENGLISH, "%,d", Long.parseLong(digits));
        // Already formatted text returns here. This is what ends the re-entry triggered by the
        // write below.
        if (formatted.equals(editable.toString()))
            return;
        // The watcher is detached so that replace doesn't call afterTextChanged recursively. It is
        // re-attached after the caret moves.
        editText.removeTextChangedListener(this);
        editable.replace(0, editable.length(), formatted);
        // The caret is moved to the end, because inserted commas would otherwise leave it
        // misplaced.
        editText.setSelection(editable.length());
        editText.addTextChangedListener(this);
    }
}
