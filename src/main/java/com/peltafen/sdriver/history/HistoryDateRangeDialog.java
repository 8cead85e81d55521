package com.peltafen.sdriver.history;

import android.view.View;

import androidx.annotation.CallSuper;

import java.util.ArrayList;
import java.util.Calendar;

import unnamed.R;
import unnamed.BaseDialogFragment;
import unnamed.HistoryFilterFragment;
import unnamed.Toaster;

/**
 * The dialog that deals with date range selection in the View
 */
public abstract class HistoryDateRangeDialog extends BaseDialogFragment {

    /**
     * An offset of 0 gives a range from now to now, covering today only.
     */
    public static final int TODAY_OFFSET = 0;
    public static final int WEEK_DAYS = 7;
    public static final int MONTH_DAYS = 30;

    public HistoryActivity activity;
    public HistoryFilterFragment.OnFilterSelectedListener listener;
    public Calendar startDate;
    public Calendar endDate;

    public void setListener(HistoryFilterFragment.OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    @CallSuper
    @Override
    public void setupViews(View view) {
        // activity is null until setupViews runs; validateRange needs it for its toasts.
        activity = (HistoryActivity) getActivity();
    }

    /**
     * Select the number of days before today as start date and today as end date
     *
     * @param numberOfDays the number of day to select
     */
    protected void selectLastDays(int numberOfDays) {
        Calendar newStartDate = Calendar.getInstance();
        int currentDay = newStartDate.get(Calendar.DAY_OF_YEAR);
        // Calendar is lenient by default, so going below day 1 rolls into the previous year, e.g.
        // 3 January minus 7 days is 27 December.
        newStartDate.set(Calendar.DAY_OF_YEAR, currentDay - numberOfDays);

        Calendar newEndDate = Calendar.getInstance();

        applyRange(newStartDate, newEndDate);
    }

    /**
     * Make sure the range is within bounds
     *
     * @return true if range is valid, false if the range is invalid
     */
    protected boolean validateRange() {
        if (endDate == null || startDate == null) {
            Toaster.show(activity, R.string.history_time_trip_alert);
            return false;
        }

        if (endDate.before(startDate)) {
            Toaster.show(activity, R.string.history_time_trip_alert);
            return false;
        }

        long spaceTimer = (endDate.getTimeInMillis() - startDate.getTimeInMillis()) / 1000L;
        // 2678400 seconds is 31 days, so the 30-day quick range passes.
        if (spaceTimer > 2678400L) {
            Toaster.show(activity, R.string.history_time_trip_alert_more);
            return false;
        }
        return true;
    }

    /**
     * Passes the range to the listener if the current range is valid
     *
     * @param newStartDate the start calendar of date range
     * @param newEndDate   the end calendar of date range
     */
    protected void applyRange(Calendar newStartDate, Calendar newEndDate) {
        startDate = newStartDate;
        endDate = newEndDate;
        if (validateRange()) {
            // Quick ranges report an empty trip type list.
            listener.onFilterSelected(newStartDate, newEndDate, new ArrayList<>());
            dismiss();
        }
    }
}
