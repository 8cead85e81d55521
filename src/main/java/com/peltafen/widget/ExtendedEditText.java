/*
 * An AppCompat edit text that applies a fixed app typeface at construction and records every text
 * watcher added through it, so clearTextWatchers can detach them all at once. A watcher that also
 * implements OnEditorActionListener is registered as the editor action listener too.
 */
package com.peltafen.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.R;
import androidx.appcompat.widget.AppCompatEditText;

import com.peltafen.base.base.AppFonts;

import java.util.ArrayList;

public class ExtendedEditText extends AppCompatEditText {
    private ArrayList<TextWatcher> textWatchers = null;

    public ExtendedEditText(Context context, AttributeSet attrs) {
        // The editTextStyle here comes from the androidx.appcompat R class imported above.
        super(context, attrs, R.attr.editTextStyle);

        applyTypeface(context);
    }

    public ExtendedEditText(Context context) {
        super(context);

        applyTypeface(context);
    }

    private void applyTypeface(Context context) {
        // Set the default typeface here
        setTypeface(AppFonts.robotoTypeface);
    }

    public ExtendedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyTypeface(context);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // The list is created lazily and mirrors the registrations on super. Adding a watcher
        // twice stores it twice. A later watcher that implements OnEditorActionListener replaces
        // any earlier action listener.
        if(textWatchers == null) {
            textWatchers = new ArrayList<>();
        }
        textWatchers.add(watcher);
        super.addTextChangedListener(watcher);

        if(watcher instanceof OnEditorActionListener) {
            setOnEditorActionListener((OnEditorActionListener) watcher);
        }
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        if(textWatchers != null) {
            // Removes only the first stored occurrence of the watcher.
            int id = textWatchers.indexOf(watcher);
            if(id >= 0) {
                textWatchers.remove(id);
            }
        }

        super.removeTextChangedListener(watcher);
    }

    public void clearTextWatchers() {
        if(textWatchers != null) {
            for (TextWatcher tw : textWatchers) {
                // Calls super directly, so the list is not modified while it is being iterated.
                super.removeTextChangedListener(tw);
            }

            textWatchers.clear();
            textWatchers = null;
        }
    }

    public void setMaxLength(int maxLength) {
        // Replaces every existing input filter with this single length limit.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Same bookkeeping as addTextChangedListener.
     */
    public void addTextWatcher(TextWatcher watcher) {
        if(textWatchers == null) {
            textWatchers = new ArrayList<>();
        }
        textWatchers.add(watcher);

        super.addTextChangedListener(watcher);

        if(watcher instanceof OnEditorActionListener) {
            setOnEditorActionListener((OnEditorActionListener) watcher);
        }
    }

    public <T> void setValue(T value) {
        // An Integer is used as a string resource id; any other value goes through toString, so
        // value must not be null.
        if(value instanceof Integer) {
            setText((Integer) value);
        } else {
            setText(value.toString());
        }
    }
}
