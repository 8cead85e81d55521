/*
 * After each edit, strips the grouping separator from an EditText's text, parses it with the
 * shared number format and writes it back formatted. The cursor is kept at the same distance from
 * the end of the text. Subclasses must supply onTextChanged, which DefaultThousandSeparatorWatcher
 * leaves empty.
 */
package com.peltafen.base.base;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.annotation.NonNull;

import java.text.DecimalFormat;
import java.text.ParseException;

import unnamed.AppUtils;

public abstract class ThousandSeparatorWatcher implements TextWatcher {
    private DecimalFormat formatter = AppUtils.vietnameseNumberFormat();
    private EditText editText;

    public static class DefaultThousandSeparatorWatcher extends ThousandSeparatorWatcher {
        public DefaultThousandSeparatorWatcher(EditText editText) {
            super(editText);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    public ThousandSeparatorWatcher(@NonNull EditText editText) {
        this.editText = editText;
    }

    public String getUnformattedText() {
        return this.editText.getText().toString().replace(String.valueOf(this.formatter.getDecimalFormatSymbols().getGroupingSeparator()), "");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // setText would call this watcher again, so it is detached during the rewrite and
        // reattached after the try block, including when parsing fails.
        this.editText.removeTextChangedListener(this);
        try {
            int inilen = this.editText.getText().length();
            String v = editable.toString().replace(String.valueOf(this.formatter.getDecimalFormatSymbols().getGroupingSeparator()), "");
            // Text that cannot be parsed from its start, such as an empty field, throws
            // ParseException and is left unformatted.
            Number n = this.formatter.parse(v);
            int cp = this.editText.getSelectionStart();
            this.editText.setText(this.formatter.format(n));
            int endlen = this.editText.getText().length();
            // Example: "1234" with the cursor at 4 grows to five characters if formatting adds one
            // separator, so sel = 5 - 4 + 4 = 5, which is the new end.
            int sel = (endlen - inilen) + cp;
            if (sel < 0 || sel > this.editText.getText().length()) {
                this.editText.setSelection(this.editText.getText().length() - 1);
            } else {
                this.editText.setSelection(sel);
            }
        } catch (NumberFormatException e) {
        } catch (ParseException e2) {
        }
        this.editText.addTextChangedListener(this);
    }
}
