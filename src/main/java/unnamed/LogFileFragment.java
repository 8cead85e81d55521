/*
 * A debug screen that replays trip logs stored as app assets. A LoadFileTask reads an asset off
 * the main thread, and parseStream turns each line into a LogEntry through parseLine, grouping
 * entries into numbered trips by the CAUGHT_USER flag. onPostExecute sorts the first trip by time,
 * posts the replay task chosen by LogType on a Handler, and shows the trip screen. The button
 * listeners and replay tasks reach this fragment's activity through the references they are given.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;

import androidx.collection.ArrayMap;

import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedEditText;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

public class LogFileFragment extends BaseFragment implements BackPressHandler {
    public static LogFileFragment newInstance() {
        LogFileFragment f = new LogFileFragment();

        Bundle bundle = createArgumentsWithTitle(R.string.setting_calc_money_assets_title,
                R.layout.zdebug_calc_location_fragment);
        f.setArguments(bundle);

        return f;
    }

    /**
     * Set in onPreViewReady; the load task, the back handler and the replay tasks all rely on it
     * being non-null.
     */
    MainActivity activity;
    private ExtendedEditText factorInput;
    long startTimeMillis;

    /**
     * Parses the datePrefix joined with a line's time field, so that field must be in HH:mm:ss
     * form.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    private SimpleDateFormat fileNameFormat = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss");

    /**
     * The trailing space separates this prefix from the time text, so the joined string matches
     * dateTimeFormat.
     */
    private String datePrefix = "23-02-2017 ";

    @Override
    public void onPreViewReady(View rootView) {
        activity = (MainActivity) getActivity();
    }

    @Override
    protected void initViews(View rootView) {
        // The stored factor is reset to 2540 every time the views are built, before it is shown in
        // the input.
        AppPreferences.setFactorXung(2540);
        factorInput = rootView.findViewById(R.id.LoadLogFileFragment_factorXung);
        factorInput.setText(String.valueOf(AppPreferences.getFactorXung()));



        rootView.findViewById(R.id.LoadLogFileFragment_load_xung_gpsmb).setOnClickListener(new PulsePhoneGpsTestClickListener(this));
        rootView.findViewById(R.id.LoadLogFileFragment_load_gps_bb_xung).setOnClickListener(new BoxGpsPulseTestClickListener(this));
        rootView.findViewById(R.id.LoadLogFileFragment_load_gps_mb_bb).setOnClickListener(new PhoneBoxGpsTestClickListener(this));
        rootView.findViewById(R.id.LoadLogFileFragment_load_xung).setOnClickListener(new StartGpsTestListener(this));
        rootView.findViewById(R.id.LoadLogFileFragment_load_gps_mb).setOnClickListener(new GpsTestClickListener(this));
        rootView.findViewById(R.id.LoadLogFileFragment_load_gps_bb).setOnClickListener(new BoxGpsTestClickListener(this));
    }

    @Override
    public void onBackPressed() {
        activity.showFragmentDefault((BaseFragment) DebugSettingsFragment.newInstance());
    }

    /**
     * Chooses the replay task in onPostExecute; XUNG, MB_BB and any other value fall through to
     * PositionTestTask.
     */
    enum LogType {
        XUNG,
        GPS_MB,
        GPS_BB,
        XUNG_MB,
        XUNG_BB,
        MB_BB
    }

    /**
     * Takes an asset path as its first parameter and produces a map from trip number to that
     * trip's entries.
     */
    public class LoadFileTask extends AsyncTask<Object, Void, SparseArray<ArrayList<LogEntry>>> {
        private LogType logType;
        /** The screen that started the load; the replay tasks reach the activity through it. */
        final LogFileFragment fragment = LogFileFragment.this;


        public LoadFileTask(LogType logtype) {
            this.logType = logtype;
        }

        /**
         * Returns null only when the asset cannot be opened or parseStream returns null. A read
         * error inside parseStream still yields the entries parsed so far.
         */
        public SparseArray<ArrayList<LogEntry>> loadAsset(String outputFileName) {
            SparseArray<ArrayList<LogEntry>> result = null;
            try {
                InputStream is = activity.getAssets().open(outputFileName);
                result = parseStream(is);
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                AppLog.error("", e);
            }
            return result;
        }

        @Override
        protected SparseArray<ArrayList<LogEntry>> doInBackground(Object... assetPath) {
            // Load từ file asset
            return loadAsset(assetPath[0].toString());
        }

        @Override
        protected void onPostExecute(SparseArray<ArrayList<LogEntry>> result) {
            activity.dismissAllDialogs();

            // A null result means the file could not be loaded; an empty map means the file held
            // no trip with the flag set.
            if (result == null) {
                Toaster.show(activity, "ko load được file");
                return;
            }

            if (result.size() == 0) {
                Toaster.show(activity, "Hiện tại logFile chưa có cuốc nào");
                return;
            }

            Toaster.show(activity, "Tổng số cuốc: " + result.size());
            // Only the trip with the lowest number is replayed, although the toast reports how
            // many trips were found.
            ArrayList<LogEntry> loadCuoc = result.valueAt(0);
            // Sorts the trip in place, oldest first, because a replay task walks the entries in
            // list order.
            Collections.sort(loadCuoc, (loc1, loc2) -> {
                int c = AppUtils.compareNumbers(loc1.timeMillis, loc2.timeMillis);
                return c;
            });

            // Every replay starts 1000 ms after loading; the trip screen is shown at once, before the
            // first replay step.
            Handler handler = new Handler();
            if (logType == LogType.GPS_MB) {
                handler.postDelayed(new GpsMbTestTask(this, loadCuoc, handler), 1000);
            } else if(logType == LogType.GPS_BB){
                handler.postDelayed(new TestRouteReplayTask(this, loadCuoc, handler), 1000);
            }else if (logType == LogType.XUNG_MB) {
                handler.postDelayed(new MockLocationRunner(this, loadCuoc, handler), 1000);
            } else if (logType == LogType.XUNG_BB) {
                handler.postDelayed(new TripTestRunner(this, loadCuoc, handler), 1000);
            } else {
                // logtype == XUNG hoặc MB_BB
                handler.postDelayed(new PositionTestTask(this, loadCuoc, handler), 1000);
            }
            activity.getPresenter().showTripFragment(true);
        }
    }


    /**
     * Fields used: 1 (first two characters dropped) and 2 as latitude and longitude, 3 as state
     * bits, 5 as time, and 9 to 14 as speed, direction, pulse speed, distance, pulse count and
     * driver state. An empty coordinate gives null. A bad coordinate is only logged and leaves
     * location null. Any other failure returns null.
     */
    public LogEntry parseLine(String line) {
        try {
            LogEntry e = new LogEntry();
            String[] parts = line.split(",");

            try {
                LatLng l = new LatLng(AppUtils.parseDoubleSafe(parts[1].substring(2).trim()), AppUtils.parseDoubleSafe(parts[2]));
                e.location = l;
                if (AppUtils.isEmptyLatLng(l)) {
                    return null;
                }
            } catch (Exception ex) {
                AppLog.error(line);
            }


            e.stateBits = AppUtils.parseIntSafe(parts[3]);

            e.stateFlags = new ArrayMap<>();
            // Every VehicleStateFlag gets its own value, taken from the same state bits, so
            // parseStream can test CAUGHT_USER directly.
            for (VehicleStateUpdate.VehicleStateFlag flag : VehicleStateUpdate.VehicleStateFlag.values()) {
                e.stateFlags.put(flag, BitFlags.getValue(flag, e.stateBits));
            }
            e.dateTimeText = datePrefix + parts[5].trim();
            e.timeMillis = dateTimeFormat.parse(e.dateTimeText).getTime();

            e.speed = AppUtils.parseFloatSafe(parts[9]);
            e.direction = (int) AppUtils.parseFloatSafe(parts[10]);
            e.pulseSpeed = AppUtils.parseFloatSafe(parts[11]);
            e.distance = AppUtils.parseFloatSafe(parts[12]);

            e.pulseCount = AppUtils.parseIntSafe(parts[13]);
            e.driverState = AppUtils.parseIntSafe(parts[14]);
            return e;
        } catch (Exception ex) {
            AppLog.error(line, ex);
            return null;
        }
    }

    /**
     * Entries whose CAUGHT_USER value is 3 go into the current trip. A line with another value
     * right after a 3 advances the trip number. Example: flags 3, 3, 0, 3 give trip 1 with two
     * entries and trip 2 with one.
     */
    public SparseArray<ArrayList<LogEntry>> parseStream(InputStream inputStream) {
        String line;
        LogEntry currentEntry;
        LogEntry beforeEntry = null;
        BufferedReader br;
        SparseArray<ArrayList<LogEntry>> result = null;
        int cuoc = 1;
        try {
            br = new BufferedReader(new InputStreamReader(inputStream));
            result = new SparseArray<>();
            while ((line = br.readLine()) != null) {
                currentEntry = parseLine(line);

                if (currentEntry != null) {
                    if (currentEntry.stateFlags.get(VehicleStateUpdate.VehicleStateFlag.CAUGHT_USER) == 3) {
                        ArrayList<LogEntry> container = result.get(cuoc);
                        if (container == null) {
                            container = new ArrayList<>();
                            result.put(cuoc, container);
                        }
                        container.add(currentEntry);
                    } else if (beforeEntry != null && beforeEntry.stateFlags.get(VehicleStateUpdate.VehicleStateFlag.CAUGHT_USER) == 3) {
                        // A line whose state bits equal exactly 0x40000008 does not advance the
                        // trip, so the next flagged lines join the same trip.
                        if (currentEntry.stateBits != 0x40000008) {
                            LogUtils.logDetailed(currentEntry);
                            cuoc++;

                        }
                    }
                }
                // Unparsed lines set this to null, so a trip does not end on them. Example: 3, bad
                // line, 0, 3 puts both flagged entries in trip 1.
                beforeEntry = currentEntry;
            }
            br.close();
        } catch (Exception ex) {
            // The map is created before reading starts, so a read error returns the trips gathered
            // so far rather than null.
            AppLog.error("", ex);
        }
        return result;
    }

}
