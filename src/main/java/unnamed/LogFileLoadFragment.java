/*
 * Debug screen: initViews sets a window from one day back to now and wires the pickers and
 * buttons. The load button leads to loadLogFile, which cancels any running LogFileLoadTask and
 * starts a new one with both times in milliseconds. The task scans the log folders in the
 * background, then on the main thread fills the list with one row per trip and attaches the click
 * listener. Back cancels the task and returns to DebugSettingsFragment. The task and listeners
 * read the fragment's calendars, views and activity, so initViews and onPreViewReady must have run
 * before any click.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.SparseArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Loads the app's log files written between two picked times (LogUtils names them
 * HH_mm_dd_MM_yyyy.txt in day folders), lists the trips found in them, and opens
 * StatisticTrackingFragment for the trip clicked.
 */
public class LogFileLoadFragment extends BaseFragment implements BackPressHandler {

    /**
     * Set in onPreViewReady; the task, pickers and toasts all go through it.
     */
    MainActivity mainActivity;
    Calendar fromCalendar;
    Calendar toCalendar;
    ExtendedTextView fromDateView;
    ExtendedTextView toDateView;
    /**
     * Never null after initViews, so loadLogFile and onBackPressed can cancel it without a check.
     */
    LogFileLoadTask loadTask;
    ListView listView;

    public static LogFileLoadFragment newInstance() {
        LogFileLoadFragment fragment = new LogFileLoadFragment();
        fragment.setArguments(createArgumentsWithTitle(R.string.zdev_title, R.layout.zdebug_load_log_file));
        return fragment;
    }

    @Override
    public void onPreViewReady(View view) {
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    protected void initViews(View view) {
        toCalendar = Calendar.getInstance();
        fromCalendar = Calendar.getInstance();
        // The window starts 24 hours back, e.g. from 10:00 on the 4th to 10:00 on the 5th.
        fromCalendar.add(Calendar.DAY_OF_MONTH, -1);
        fromDateView = view.findViewById(R.id.zdebug_log_from_date);
        // The from view shows only the date, but fromCalendar still keeps the hour and minute.
        fromDateView.setText(formatDate(fromCalendar));
        fromDateView.setOnClickListener(new IdClickListener(this));
        toDateView = view.findViewById(R.id.zdebug_log_to_date);
        toDateView.setText(formatDateTime(toCalendar));
        toDateView.setOnClickListener(new ConfigValueClickListener(this, toDateView));
        listView = view.findViewById(R.id.zdebug_log_list);
        view.findViewById(R.id.zdebug_log_load_btn).setOnClickListener(new ClickForwarder(this));
        view.findViewById(R.id.zdebug_log_cancel_btn).setOnClickListener(new CancelClickListener(this));
        // Created but not started, so there is always a task to cancel.
        loadTask = new LogFileLoadTask(this);
    }

    /** Opens the date picker for the from or the to view. */
    void onSelectionChanged(int viewId) {
        // Any other view id opens nothing.
        if (viewId == R.id.zdebug_log_from_date) {
            new DateTimePickerDialog(mainActivity, new DateSelectionListener(this)).showDefault();
        } else if (viewId == R.id.zdebug_log_to_date) {
            new DateTimePickerDialog(mainActivity, new CalendarSelectListener(this, toDateView)).showDefault();
        }
    }

    String formatDate(Calendar calendar) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(calendar.getTime());
    }

    String formatDateTime(Calendar calendar) {
        return new SimpleDateFormat("HH:mm dd/MM/yyyy", Locale.getDefault()).format(calendar.getTime());
    }

    void loadLogFile() {
        // Cancelling a task that never started or has finished has no effect; an AsyncTask can run
        // only once, so each load needs a new instance.
        loadTask.cancel(true);
        loadTask = new LogFileLoadTask(this);
        // The task reads these as range[0] (from) and range[1] (to).
        loadTask.execute(fromCalendar.getTimeInMillis(), toCalendar.getTimeInMillis());
    }

    @Override
    public void onBackPressed() {
        // Cancelled before leaving so the scan stops at the next file and onPostExecute does not
        // run; AsyncTask calls onCancelled instead.
        loadTask.cancel(true);
        mainActivity.showFragmentDefault(DebugSettingsFragment.newInstance());
    }

    /**
     * Reads every log file started between the two times (params) and splits it into trips, as
     * LogFileFragment.parseStream does for the test logs.
     */
    static class LogFileLoadTask extends AsyncTask<Long, Void, ArrayList<ArrayList<LogEntry>>> {
        final LogFileLoadFragment fragment;
        /**
         * Parallel to the result list: label i describes trip i; filled in the background, read by
         * the adapter after onPostExecute.
         */
        final ArrayList<String> labels = new ArrayList<>();

        LogFileLoadTask(LogFileLoadFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected ArrayList<ArrayList<LogEntry>> doInBackground(Long... range) {
            ArrayList<ArrayList<LogEntry>> trips = new ArrayList<>();
            File root = new File(Environment.getExternalStorageDirectory(), UiUtils.getLogFolderName(fragment.mainActivity));
            File[] days = root.listFiles();
            // A missing or unreadable log folder makes listFiles return null, which ends with no
            // trips.
            if (days == null) {
                return trips;
            }
            // Folders, and files below, are taken in name order, which sets the order of the rows.
            Arrays.sort(days);
            LogFileFragment parser = new LogFileFragment();
            for (File day : days) {
                File[] files = day.listFiles();
                if (files == null) {
                    continue;
                }
                Arrays.sort(files);
                for (File file : files) {
                    // Checked before each file, so a cancel returns the trips found so far.
                    if (isCancelled()) {
                        return trips;
                    }
                    Date start;
                    try {
                        // A name that does not parse after dropping ".txt" is skipped.
                        start = LogUtils.fileNameFormat.parse(file.getName().replace(".txt", ""));
                    } catch (Exception e) {
                        continue;
                    }
                    // Bounds are inclusive and use the time in the file name only: with from at
                    // 09:00, a file named for 08:55 is skipped even if its lines run past 09:00.
                    if (start == null || start.getTime() < range[0] || start.getTime() > range[1]) {
                        continue;
                    }
                    // The stream is closed either way; a read or parse failure is logged and the
                    // scan goes on with the next file.
                    try (FileInputStream in = new FileInputStream(file)) {
                        // A fresh LogFileFragment serves only as the parser; each key-value pair
                        // it returns becomes one trip row.
                        SparseArray<ArrayList<LogEntry>> found = parser.parseStream(in);
                        for (int i = 0; found != null && i < found.size(); i++) {
                            trips.add(found.valueAt(i));
                            labels.add(file.getName() + " #" + found.keyAt(i) + " (" + found.valueAt(i).size() + ")");
                        }
                    } catch (Exception e) {
                        LogUtils.logException("LogFileLoadTask " + file.getName(), e);
                    }
                }
            }
            return trips;
        }

        @Override
        protected void onPostExecute(ArrayList<ArrayList<LogEntry>> trips) {
            // Shows the number of trips found, zero included.
            Toaster.show(fragment.mainActivity, "Tổng số cuốc: " + trips.size());
            // The plain adapter would show each list's toString, so getView puts the label at the
            // same position in its place.
            fragment.listView.setAdapter(new ArrayAdapter<ArrayList<LogEntry>>(fragment.mainActivity,
                    android.R.layout.simple_list_item_1, trips) {
                @Override
                public View getView(int position, View convertView, android.view.ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    ((android.widget.TextView) view).setText(labels.get(position));
                    return view;
                }
            });
            // The listener gets this task, so the click can reach its trips and fragment.
            fragment.listView.setOnItemClickListener(new ItemClickListener(this));
        }
    }
}
