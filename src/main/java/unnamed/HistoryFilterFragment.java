/*
 * Dialog fragment for choosing the date range of a history view, either from four preset rows
 * (today, last 7 days, this month so far, last 30 days) or from custom start and end dates picked
 * in a date-range picker. newInstance gives the dialog a clone of the caller's filter and keeps
 * the listener. initContent builds the preset list and shows the filter's current bounds. A preset
 * tap or an accepted custom range writes the bounds into the filter, closes the top dialog and
 * calls the listener. Custom ranges are checked before anything is stored.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.widget.datepicker.material.DatePickerDialogExtend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HistoryFilterFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener, DatePickerDialogExtend.OnDateRangeSetListener {

    public static final int WEEK_DAYS = 7;
    public static final int THIRTY_DAYS = 30;


    /**
     * lớp thực hiện nhận dữ liệu
     */
    public interface OnFilterSelectedListener {
        void onFilterSelected(Calendar startDate, Calendar endDate, List<Byte> style);
    }

    /**
     * Set in setupViews; used for the adapter, the date picker, toasts and dismissing.
     */
    protected BaseActivity activity;
    protected HistoryFilterFragment.OnFilterSelectedListener listener;
    /**
     * những gì user chọn, cho hiển thị lại phần filter, thế nào chọn được
     * là từ 1 đoạn ngày
     */
    protected DateFilter filter;
    /**
     * Labels showing the filter bounds; rewritten only when a custom range is accepted.
     */
    protected TextView fromDateView;
    protected TextView toDateView;
    protected ListView listView;


    /**
     * Fragments need a public no-argument constructor; callers use newInstance so that filter and
     * listener get set.
     */
    public HistoryFilterFragment() {
    }

    public static HistoryFilterFragment newInstance(DateFilter filter, HistoryFilterFragment.OnFilterSelectedListener listener) {
        final HistoryFilterFragment instance = new HistoryFilterFragment();

        Bundle args = BaseDialogFragment.createDefaultArgs(R.string.history_filter_title, R.layout.history_filter_layout);
        try {
            // Working on a clone means edits made here don't reach the caller's object; the caller
            // only learns the range through the listener.
            instance.filter = (DateFilter) filter.clone();
        } catch (CloneNotSupportedException e) {
            instance.filter = filter;//không còn sự lựa chọn khả thi, đành chấp nhận khả năng thay đổi dữ liệu bản gốc
        }
        instance.listener = listener;
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void setupViews(View rootView) {
        this.activity = (BaseActivity) getActivity();
    }

    @Override
    public void initContent(View root) {
        listView = (ListView) root.findViewById(R.id.history_filter_listview);
        listView.setOnItemClickListener(this);
        HistoryFilterAdapter adapter = new HistoryFilterAdapter(activity, buildFilterItems());
        listView.setAdapter(adapter);

        fromDateView = (TextView) root.findViewById(R.id.history_filter_from_date);
        fromDateView.setText(AppUtils.formatDate(filter.startDate.getTimeInMillis()));
        toDateView = (TextView) root.findViewById(R.id.history_filter_to_date);
        toDateView.setText(AppUtils.formatDate(filter.endDate.getTimeInMillis()));

        root.findViewById(R.id.history_filter_from_date_layout).setOnClickListener(this);
        root.findViewById(R.id.history_filter_to_date_layout).setOnClickListener(this);

        rootView.findViewById(R.id.FilterDialogFragment_ok).setOnClickListener(new ClickListener(this));
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == R.id.history_filter_from_date_layout || id == R.id.history_filter_to_date_layout) {
            // 0 marks the start-date row and 1 the end-date row, passed to the picker along with
            // both current bounds.
            int fromOrTo = 0;
            if (id == R.id.history_filter_to_date_layout) {
                fromOrTo = 1;
            }
            DatePickerDialogExtend dp = DatePickerDialogExtend.newInstance(activity, this, filter.startDate, filter.endDate, true, fromOrTo);
            dp.show(activity.getFragmentManager(), "DATE_MATERIAL_PICKER");
        }
    }

    /**
     * Callback method to be invoked when changed start/end date.
     */
    @Override
    public void onDateRangeSet(DatePickerDialogExtend view, Calendar startDate, Calendar endDate) {
        final long starDateTime = startDate.getTimeInMillis();
        final long endDateTime = endDate.getTimeInMillis();

        // Checks run in this order and the first failure shows a toast and returns, leaving the
        // filter and labels unchanged: an end in the future, end before start, then a span too
        // long.
        final long currentTime = Calendar.getInstance().getTimeInMillis();
        if (starDateTime > currentTime || endDateTime > currentTime) {
            Toaster.show(activity, "Thời gian không được vượt quá thời gian hiện tại");
            return;
        }

        if (endDateTime < starDateTime) {
            Toaster.show(activity, "Thời gian kết thúc phải lớn hơn thời gian bắt đầu");
            return;
        }

        // 2678400000 ms is 31 × 86,400,000, i.e. 31 days. A start at midnight and an end 31 days
        // and one minute later is rejected; exactly 31 days passes.
        if (endDateTime - starDateTime > 2678400000L) {
            Toaster.show(activity, "Thời gian tìm kiếm không được vượt quá 31 ngày");
            return;
        }

        filter.startDate = startDate;
        fromDateView.setText(AppUtils.formatDate(filter.startDate.getTimeInMillis()));

        filter.endDate = endDate;
        toDateView.setText(AppUtils.formatDate(filter.endDate.getTimeInMillis()));
        applyFilter();
    }

    /**
     * Dismisses before notifying. The style list is always passed empty.
     */
    final void applyFilter() {
        activity.dismissTopDialog();
        List<Byte> style = new ArrayList<>();
        this.listener.onFilterSelected(filter.startDate, filter.endDate, style);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
        // Only the bounds are copied; this.filter keeps its own period and name.
        DateFilter selectedItem = (DateFilter) parent.getItemAtPosition(position);
        this.filter.startDate = selectedItem.startDate;
        this.filter.endDate = selectedItem.endDate;
        applyFilter();
    }

    /**
     * Uses getString, so the fragment must be attached. Both bounds of the presets are taken from
     * Calendar.getInstance(), so the "today" item has start and end at the current moment.
     */
    public List<DateFilter> buildFilterItems() {
        List<DateFilter> result = new ArrayList<DateFilter>();

        DateFilter item = new DateFilter();
        item.period = FilterType.TODAY;
        item.name = getString(R.string.history_filter_item_in_day);
        item.startDate = Calendar.getInstance();
        item.endDate = Calendar.getInstance();
        result.add(item);

        item = new DateFilter();
        item.period = FilterType.WEEK;
        item.name = getString(R.string.history_filter_item_in_week);
        item.startDate = Calendar.getInstance();
        // Calendar is lenient by default, so stepping DAY_OF_YEAR below 1 rolls into the previous
        // year; day 3 minus 7 becomes a late-December date.
        item.startDate.set(Calendar.DAY_OF_YEAR, item.startDate.get(Calendar.DAY_OF_YEAR) - WEEK_DAYS);
        item.endDate = Calendar.getInstance();
        result.add(item);

        item = new DateFilter();
        item.period = FilterType.ON_MONTH;
        Calendar firstDayInMonth = Calendar.getInstance();
        AppUtils.setStartOfMonth(firstDayInMonth);
        item.startDate = firstDayInMonth;
        item.endDate = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so 1 is added to get the month number shown in the name.
        item.name = getString(R.string.history_filter_item_in_month, item.endDate.get(Calendar.MONTH) + 1, item.endDate.get(Calendar.YEAR));
        result.add(item);

        item = new DateFilter();
        item.period = FilterType.ON_30_DAY;

        item.startDate = Calendar.getInstance();
        item.startDate.set(Calendar.DAY_OF_YEAR, item.startDate.get(Calendar.DAY_OF_YEAR) - THIRTY_DAYS);
        item.endDate = Calendar.getInstance();
        item.name = getString(R.string.history_filter_item_in_30_day);
        result.add(item);
        return result;
    }

}
