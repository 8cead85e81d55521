/*
 * Builds the date-range filter dialog for the wallet screens, reusing the shared history filter
 * layout under a date title.
 */
package com.peltafen.sdriver.wallet;

import android.os.Bundle;

import unnamed.BaseDialogFragment;
import unnamed.DateFilter;
import unnamed.HistoryFilterFragment;
import unnamed.R;

public class DateFilterFragment extends HistoryFilterFragment {

    public static DateFilterFragment newInstance(DateFilter df,
            OnFilterSelectedListener listener) {
        DateFilterFragment fragment = new DateFilterFragment();
        Bundle args = BaseDialogFragment.createDefaultArgs(R.string.wallet_choose_date_label,
                R.layout.history_filter_layout);

        // The dialog works on a clone of the filter when cloning succeeds; if clone throws, it
        // falls back to the caller's own DateFilter object.
        try {
            fragment.filter = (DateFilter) df.clone();
        } catch (CloneNotSupportedException e) {
            fragment.filter = df;
        }
        fragment.listener = listener;
        fragment.setArguments(args);
        return fragment;
    }
}
