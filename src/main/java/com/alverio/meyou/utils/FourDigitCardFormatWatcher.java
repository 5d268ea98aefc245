package com.alverio.meyou.utils;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;

/**
 * Formats a card number as the user types: digits only, in groups of four joined by "-"
 * (1234-5678-9012-3456), also in a digits-only field. The text is edited in place, so the cursor
 * stays where it was; a trailing "-" is dropped, so deleting across a group works.
 */
public class FourDigitCardFormatWatcher implements TextWatcher {

    private static final char SEPARATOR = '-';

    /** Set while this watcher edits the text, whose edits call it again. */
    private boolean formatting;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        formatting = true;
        // The field's input filters (a digits-only key listener, a length limit) would refuse
        // the separators, so they are set aside while formatting.
        InputFilter[] filters = s.getFilters();
        s.setFilters(new InputFilter[0]);
        try {
            int i = 0;
            while (i < s.length()) {
                char c = s.charAt(i);
                if ((i + 1) % 5 == 0) {
                    // Every fifth place holds the separator.
                    if (c == SEPARATOR) {
                        i++;
                    } else if (Character.isDigit(c)) {
                        s.insert(i, String.valueOf(SEPARATOR));
                        i++;
                    } else {
                        s.delete(i, i + 1);
                    }
                } else if (Character.isDigit(c)) {
                    i++;
                } else {
                    s.delete(i, i + 1);
                }
            }
            if (s.length() > 0 && s.charAt(s.length() - 1) == SEPARATOR) {
                s.delete(s.length() - 1, s.length());
            }
        } finally {
            s.setFilters(filters);
            formatting = false;
        }
    }
}
