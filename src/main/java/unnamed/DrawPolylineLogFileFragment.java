/*
 * Debug screen that reads a text log, either the bundled asset log_sv.txt or a file at a typed
 * URL, and draws three polylines on a map: every app point, the app points whose flag word has the
 * IS_MONEY_LOCATION bit, and each line's BB point. initViews relies on onPreViewReady having run
 * first, since that sets mainActivity and the default window of today 00:00:00 to 23:59:59 that
 * initViews formats. The load button creates a LoadLogTask, which reads and parses lines off the
 * main thread and passes both lists to a callback on the main thread. That callback replaces the
 * old polylines, relabels the check boxes with counts and lengths, zooms to the BB points and
 * closes the progress dialog.
 */
package unnamed;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.base.map.MapController;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedEditText;
import com.peltafen.widget.ExtendedTextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DrawPolylineLogFileFragment extends BaseFragment implements BackPressHandler
{
    private static final String INSTANT_LOG_FILE_NAME = "log_sv.txt";
    private MainActivity mainActivity;
    /**
     * Null until onMapReady runs; a load that finishes earlier closes the progress dialog without
     * drawing anything.
     */
    private GoogleMap map;
    private AppCompatCheckBox appCheckBox;
    private AppCompatCheckBox fareCheckBox;
    private AppCompatCheckBox bbCheckBox;
    /**
     * Each polyline is removed before its replacement is added, so repeated loads leave one line
     * of each kind; the check boxes only toggle visibility.
     */
    private Polyline appPolyline;
    private Polyline pointFlagPolyline;
    private Polyline bbPolyline;
    /**
     * filterByTime and readFromLogFile are read by LoadLogTask while it runs, whereas fromTime and
     * toTime are copied into the task when it is created.
     */
    private boolean filterByTime = false;
    private Calendar fromTime;
    private Calendar toTime;
    private Marker startMarker;
    private Marker endMarker;
    private boolean readFromLogFile = false;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public static DrawPolylineLogFileFragment newInstance()
    {
        DrawPolylineLogFileFragment fragment = new DrawPolylineLogFileFragment();
        fragment.setArguments(createArgumentsWithTitle(
                R.string.zdebug_draw_polyline_logfile, R.layout.z_draw_polyline_logfile));
        return fragment;
    }

    @Override
    public void initViews(View rootView)
    {
        // The child map fragment delivers its map asynchronously to onMapReady, so map stays null
        // until that callback runs.
        SupportMapFragment mapFragment = new SupportMapFragment();
        mapFragment.getMapAsync(this::onMapReady);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.zdebug_draw_polyline_map, mapFragment)
                .commit();

        final ExtendedEditText linkEdt = rootView.findViewById(R.id.zdebug_draw_polyline_link);
        rootView.findViewById(R.id.zdebug_draw_polyline_load_file).setOnClickListener(v -> {
            String fileLink = linkEdt.getText().toString().trim();
            loadFile(fileLink);
        });

        final AppCompatCheckBox readFromLogFileCheckBox = rootView.findViewById(R.id.zdebug_draw_polyline_read_from_logfile);
        readFromLogFileCheckBox.setOnClickListener(v -> {
            readFromLogFile = readFromLogFileCheckBox.isChecked();
            linkEdt.setEnabled(!readFromLogFile);
            if(readFromLogFile) {
                linkEdt.setBackgroundResource(R.drawable.gray_main);
            }
            else {
                linkEdt.setBackgroundResource(R.drawable.white_full);
            }
        });

        appCheckBox = rootView.findViewById(R.id.zdebug_draw_polyline_app);
        appCheckBox.setOnClickListener(v -> {
            // Before the first load the polyline is null, so toggling only changes the check box.
            if(appPolyline != null) {
                appPolyline.setVisible(appCheckBox.isChecked());
                List<LatLng> points = appPolyline.getPoints();
            }
        });

        fareCheckBox = rootView.findViewById(R.id.zdebug_draw_polyline_app_point_flag);
        fareCheckBox.setOnClickListener(v -> {
            if(pointFlagPolyline != null) {
                pointFlagPolyline.setVisible(fareCheckBox.isChecked());
            }
        });

        bbCheckBox = rootView.findViewById(R.id.zdebug_draw_polyline_bb);
        bbCheckBox.setOnClickListener(v -> {
            if(bbPolyline != null) {
                bbPolyline.setVisible(bbCheckBox.isChecked());
            }
        });

        //filter by time
        final AppCompatCheckBox filterCheckBox = rootView.findViewById(R.id.zdebug_draw_polyline_filter_by_time);
        filterCheckBox.setOnClickListener(v -> filterByTime = filterCheckBox.isChecked());
        final ExtendedTextView fromTimeEdt = rootView.findViewById(R.id.zdebug_draw_polyline_from_time);
        // fromTime must already be set by onPreViewReady, because formatTime calls getTime on it.
        fromTimeEdt.setText(formatTime(fromTime));
        rootView.findViewById(R.id.zdebug_draw_polyline_from_time_layout).setOnClickListener(v -> {
            // The chosen Calendar replaces fromTime and affects only loads started afterwards.
            DateTimePickerDialog dialog = new DateTimePickerDialog(mainActivity, time -> {
                fromTime = time;
                fromTimeEdt.setText(formatTime(fromTime));
            });
            dialog.showDefault();
        });
        final ExtendedTextView toTimeEdt = rootView.findViewById(R.id.zdebug_draw_polyline_to_time);
        toTimeEdt.setText(formatTime(toTime));
        rootView.findViewById(R.id.zdebug_draw_polyline_to_time_layout).setOnClickListener(v -> {
            DateTimePickerDialog dialog = new DateTimePickerDialog(mainActivity, time -> {
                toTime = time;
                toTimeEdt.setText(formatTime(toTime));
            });
            dialog.showDefault();
        });
    }

    @Override
    public void onBackPressed()
    {
        mainActivity.showFragmentDefault(DebugFragment.newInstance());
    }

    @Override
    public void onPreViewReady(View rootView)
    {
        mainActivity = (MainActivity) getActivity();

        Calendar nowCal = Calendar.getInstance();
        int year = nowCal.get(Calendar.YEAR);
        int month = nowCal.get(Calendar.MONTH);
        int day = nowCal.get(Calendar.DAY_OF_MONTH);
        //init fromTime to 00:00:00
        fromTime = Calendar.getInstance();
        // set leaves the millisecond field from getInstance as it was, which has no effect here
        // because only hour and minute are read later.
        fromTime.set(year, month, day, 0, 0, 0);
        //init toTime to 23:59:59
        toTime = Calendar.getInstance();
        // Seconds are dropped when LoadLogTask copies the bounds, so the effective end is 23:59
        // inclusive.
        toTime.set(year, month, day, 23, 59, 59);
    }

    private void loadFile(String fileLink)
    {
        // onPostExecute runs this on the main thread, with app records in first and BB coordinates
        // in second.
        LoadLogTask task = new LoadLogTask(listPair -> {
            if (map == null) {
                mainActivity.dismissAllDialogs();
                return;
            }
            // Two fixed decimals with an optional integer digit: 12345.6 m becomes 12.3456 km and
            // prints 12.35, while 500 m prints .50.
            DecimalFormat df = new DecimalFormat("#.00");

            List<LatLng> listApp = toPoints(listPair.first);
            // The label shows the point count and the path length, computed by
            // SphericalUtil.computeLength over consecutive points in file order.
            appCheckBox.setText(MiscUtil.newBuilder("Full App(").append(listApp.size()).append(" điểm)\n")
                    .append(df.format(SphericalUtil.computeLength(listApp)/1000.0)).append("km").toString());

            LogUtils.logDebug("Đọc được " + listApp.size() + " tọa độ do APP đẩy lên");
            if (appPolyline != null) {
                appPolyline.remove();
            }
            // Both app lines use z index 2010, below the BB line at 2018, so the BB line is drawn
            // on top where they overlap.
            appPolyline = map.addPolyline(buildPolylineOptions(
                    listApp, 2010, R.drawable.blue_light));

            //draw fare points
            List<LatLng> listFare = toFarePoints(listPair.first);
            fareCheckBox.setText(MiscUtil.newBuilder("Điểm tính tiền(").append(listFare.size()).append(" điểm)\n")
                    .append(df.format(SphericalUtil.computeLength(listFare)/1000.0)).append("km").toString());

            LogUtils.logDebug("Đọc được " + listFare.size() + " tọa độ TÍNH TIỀN do APP đẩy lên");
            if(pointFlagPolyline != null) pointFlagPolyline.remove();
            pointFlagPolyline = map.addPolyline(buildPolylineOptions(
                    listFare, 2010, R.drawable.green_main));

            //draw black box polyline
            bbCheckBox.setText(MiscUtil.newBuilder("BB(").append(listPair.second.size()).append(" điểm)\n")
                    .append(df.format(SphericalUtil.computeLength(listPair.second)/1000.0)).append("km").toString());
            LogUtils.logDebug("Đọc được " + listPair.second.size() + " tọa độ do BLACKBOX đẩy lên");
            if (bbPolyline != null) {
                bbPolyline.remove();
            }
            bbPolyline = map.addPolyline(buildPolylineOptions(
                    listPair.second, 2018, R.drawable.red_main));
            // The camera is fitted to the BB points, not the app points.
            MapController.zoomToPoints(mainActivity, map, listPair.second, null, true);
            mainActivity.dismissAllDialogs();
        });
        // readLogFile returns a pair even after read errors, so the callback that closes the
        // dialog still runs. The dialog is shown after execute, but the callback is posted to the
        // main thread and cannot run before this method returns.
        task.execute(fileLink);
        DialogHelper.showProgress(mainActivity, null);
    }

    @NonNull
    private List<LatLng> toPoints(List<LogPoint> listPair)
    {
        List<LatLng> list = new ArrayList<>();
        // Keeps file order and includes fare and non-fare records alike, skipping only those
        // without a coordinate.
        for(LogPoint pair : listPair) {
            if(pair.point != null) {
                list.add(pair.point);
            }
        }
        return list;
    }

    @NonNull
    private List<LatLng> toFarePoints(List<LogPoint> listPair)
    {
        List<LatLng> listFare = new ArrayList<>();
        for(LogPoint pair : listPair) {
            // A flagged record is added when it has a coordinate and is only logged when it does
            // not.
            if(pair.isFare && pair.point != null) {
                listFare.add(pair.point);
            }
            if(pair.isFare && pair.point == null) {
                LogUtils.logDebug("ZDrawPolylineLogFileFragment Tọa độ điểm tính tiền null");
            }
        }
        return listFare;
    }

    private String formatTime(Calendar cal)
    {
        return timeFormat.format(cal.getTime());
    }

    public void onMapReady(GoogleMap map)
    {
        // A null map leaves the field unset, so later loads keep skipping the drawing.
        if(map == null) return;
        this.map = map;
        this.map.clear();
        MapController.setupMap(this.map);
    }

    private PolylineOptions buildPolylineOptions(List<LatLng> points, int zIndex, @ColorRes int color)
    {
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.addAll(points);
        polylineOptions.width(mainActivity.dimenToPixels(R.dimen.map_directions_from_server_width));
        polylineOptions.color(ContextCompat.getColor(mainActivity, color));
        polylineOptions.zIndex(zIndex);
        return polylineOptions;
    }

    private MarkerOptions buildMarkerOptions(@NonNull LatLng markerPoint, @DrawableRes int markerIconRes)
    {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIconRes));
        // Anchor (0.5, 0) puts the top center of the icon at the position, so the icon hangs below
        // the point.
        markerOptions.anchor(0.5F, 0F);
        markerOptions.position(markerPoint);
        return markerOptions;
    }

    /**
     * One app record: its coordinate, and whether the IS_MONEY_LOCATION bit was set in its flag
     * word.
     */
    private class LogPoint
    {
        private LatLng point;
        private boolean isFare = false;
        private LogPoint(boolean isFare, LatLng point)
        {
            this.isFare = isFare;
            this.point = point;
        }
    }

    /**
     * One-shot task: the constructor copies the time window from the enclosing fragment,
     * doInBackground reads and parses the source, and onPostExecute hands the two lists to the
     * callback on the main thread.
     */
    public class LoadLogTask extends AsyncTask<String, Void, Pair<List<LogPoint>, List<LatLng>>>
    {
        private ValueConsumer<Pair<List<LogPoint>, List<LatLng>>> callback;
        /**
         * Copied at construction, so picker changes during a load do not affect it; seconds are
         * not kept.
         */
        private final int startHour, startMinute, endHour, endMinute;

        @Override
        protected Pair<List<LogPoint>, List<LatLng>> doInBackground(String... urls)
        {
            return readLogFile(urls[0]);
        }

        private LoadLogTask(ValueConsumer<Pair<List<LogPoint>, List<LatLng>>> callback)
        {
            this.callback = callback;
            this.startHour = fromTime.get(Calendar.HOUR_OF_DAY);
            this.startMinute = fromTime.get(Calendar.MINUTE);
            this.endHour = toTime.get(Calendar.HOUR_OF_DAY);
            this.endMinute = toTime.get(Calendar.MINUTE);
        }

        private Pair<List<LogPoint>, List<LatLng>> readLogFile(String fileLink)
        {
            // These lists are returned even after an error, holding whatever lines were parsed
            // before it.
            List<LogPoint> pointList = new ArrayList<>();
            List<LatLng> bbList = new ArrayList<>();

            InputStream inputStream = null;
            InputStreamReader inputStreamReader = null;
            BufferedReader reader = null;

            AssetManager assetManager = null;
            HttpURLConnection urlConnection = null;
            try {
                if(readFromLogFile) {
                    LogUtils.logDebug("ZDrawPolylineLogFileFragment LogFile name: " + INSTANT_LOG_FILE_NAME);
                    assetManager = mainActivity.getAssets();
                    inputStream = assetManager.open(INSTANT_LOG_FILE_NAME);
                }
                else {
                    final URL url = new URL(fileLink);
                    LogUtils.logDebug("ZDrawPolylineLogFileFragment URL: " + url.toString());

                    urlConnection = (HttpURLConnection) url.openConnection();
                    // There are ten-second limits on connecting and on each read; a timeout is
                    // caught below and leaves the lists partial or empty.
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setReadTimeout(10000);
                    urlConnection.connect();

                    int responseCode = urlConnection.getResponseCode();
                    // Any status other than 200 returns two empty lists; the error stream is
                    // closed without being read, and the finally block still disconnects.
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        LogUtils.logDebug("ZDrawPolylineLogFileFragment readFile: response code " + responseCode);
                        InputStream errorStream = urlConnection.getErrorStream();
                        if (errorStream != null) errorStream.close();
                        return new Pair<>(pointList, bbList);
                    }
                    inputStream = urlConnection.getInputStream();
                }

                inputStreamReader = new InputStreamReader(inputStream);
                reader = new BufferedReader(inputStreamReader);
                String readString;
                Pair<LogPoint, LatLng> readPair;
                int count = 0;
                while((readString = reader.readLine()) != null) {
                    // Each non-empty line yields at most one app record and one BB point, added
                    // independently, so the two lists can differ in length.
                    readPair = parseLine(readString);
                    if(readPair == null) continue;
                    if(readPair.first != null) pointList.add(readPair.first);
                    if(readPair.second != null) bbList.add(readPair.second);

                    if(count < 500) {
                        count++;
                        LogUtils.logDebug("app: " + readPair.first + "; bb: " + readPair.second);
                    }
                }
            }
            catch (Exception ex) {
                // A failure ends reading early, and what was parsed so far is still returned.
                AppLog.error("", ex);
            }
            finally {
                try {
                    if(inputStream != null) inputStream.close();
                    if(reader != null) reader.close();
                    if(inputStreamReader != null) inputStreamReader.close();
                    if(urlConnection != null) urlConnection.disconnect();
                }
                catch (Exception ex) {
                    LogUtils.logDebug("ZDrawPolylineLogFileFragment readFile: " + ex.getMessage());
                }
            }
            return new Pair<>(pointList, bbList);
        }

        @Nullable
        private Pair<LogPoint, LatLng> parseLine(String line)
        {
            // The app record comes before ")T(", the black box record lies between ")BB(" and ")D("
            if(TextUtils.isEmpty(line)) return null;
            // Both parts share one try block: an exception in the app part also skips the BB part,
            // while a BB failure keeps an app point already built.
            LogPoint point = null;
            LatLng bbPoint = null;
            try {
                // Without ")T(" indexOf returns -1 and substring throws, so the line gives neither
                // point.
                int startIndex = line.indexOf(")T(");
                String subString = line.substring(0, startIndex);
                // Fields before the marker: index 1 is a time whose first two colon-separated
                // parts are hour and minute, 2 and 3 are latitude and longitude, and 4 is the
                // integer flag word.
                final String[] components = subString.split(",");
                int optionFlags = AppUtils.parseIntSafe(components[4]);

                final LatLng loc = new LatLng(AppUtils.parseDoubleSafe(components[2]), AppUtils.parseDoubleSafe(components[3]));
                //do not filter by time
                if(!filterByTime) {
                    // The fare flag is the IS_MONEY_LOCATION bit of the flag word; the same test
                    // is repeated in the filtered branch.
                    LogPoint logPoint = new LogPoint(
                            BitFlags.isSet(optionFlags, VehicleStateUpdate.VehicleStateFlag.IS_MONEY_LOCATION.getValue()),
                            loc);
                    point = logPoint;
                }
                else {
                    String[] dateTime = components[1].split(":");
                    int hour = AppUtils.parseIntSafe(dateTime[0]);
                    int min = AppUtils.parseIntSafe(dateTime[1]);
                    // The window is inclusive and compared by hour, then minute. Example with
                    // 08:30 to 17:15: 08:30 and 17:15 pass, while 08:29 and 17:16 do not.
                    if(hour > startHour || (hour == startHour && min >= startMinute)) {
                        if(hour < endHour || (hour == endHour && min <= endMinute)) {
                            LogPoint logPoint = new LogPoint(
                                    BitFlags.isSet(optionFlags, VehicleStateUpdate.VehicleStateFlag.IS_MONEY_LOCATION.getValue()),
                                    loc);
                            point = logPoint;
                        }
                    }
                }

                // The BB slice starts at the ')' of ")BB(" and stops before ")D("; a missing
                // marker, or markers in the wrong order, makes substring throw and drops the BB
                // point.
                startIndex = line.indexOf(")BB(");
                int endIndex = line.indexOf(")D(");
                subString = line.substring(startIndex, endIndex);
                final String[] components1 = subString.split(",");
                if(filterByTime) {
                    // Takes the text after the first '(' in the first field, minus its final
                    // character, and uses only its first two colon-separated parts as hour and
                    // minute.
                    String millisec = components1[0].substring(components1[0].indexOf("(")+1, components1[0].length()-1);
                    String[] dateTime = millisec.split(":");

                    int hour = AppUtils.parseIntSafe(dateTime[0]);
                    int min = AppUtils.parseIntSafe(dateTime[1]);
                    // The same inclusive hour-minute window is applied to the BB time separately,
                    // so one line can keep one point and drop the other.
                    if(hour > startHour || (hour == startHour && min >= startMinute)) {
                        if(hour < endHour || (hour == endHour && min <= endMinute)) {
                            bbPoint = new LatLng(AppUtils.parseDoubleSafe(components1[2]), AppUtils.parseDoubleSafe(components1[3]));
                        }
                    }
                }
                else {
                    bbPoint = new LatLng(AppUtils.parseDoubleSafe(components1[2]), AppUtils.parseDoubleSafe(components1[3]));
                }
            }
            catch (Exception ex) {
                MiscUtil.logException(ex,MiscUtil.newBuilder("ZDrawPolylineLogFileFragment readLine: "));
            }
            // A pair is returned even when both sides are null; readLogFile adds each non-null
            // side on its own.
            return makePair(point, bbPoint);
        }

        private Pair<LogPoint, LatLng> makePair(LogPoint logPoint, LatLng point)
        {
            return new Pair<>(logPoint, point);
        }

        @Override
        protected void onPostExecute(Pair<List<LogPoint>, List<LatLng>> listPair)
        {
            if(callback != null) {
                // The callback is the one passed by loadFile and runs on the main thread.
                callback.accept(listPair);
            }
        }
    }
}
