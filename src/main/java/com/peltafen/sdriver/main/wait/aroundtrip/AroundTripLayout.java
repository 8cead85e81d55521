/*
 * A list panel on the wait screen that shows recent trips around the driver, newest first, and
 * opens a map dialog with all kept trips when a row is tapped. bind must run before any record
 * arrives, because it creates the trip list and adapter and registers addTrip as the message
 * handler's lineup listener. addTrip prepends each record, trims the list to maxTrips and
 * refreshes the adapter, which shows at most maxItems rows. The panel hides itself while the list
 * is empty.
 */
package com.peltafen.sdriver.main.wait.aroundtrip;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.wait.TripWaitMessageHandler;
import com.peltafen.widget.ExtendedTextView;

import java.util.Locale;

import unnamed.AppUtils;
import unnamed.ItemList;
import unnamed.LocationRecord;
import unnamed.R;
import unnamed.UiUtils;

public class AroundTripLayout extends LinearLayout implements AdapterView.OnItemClickListener {

    /**
     * Rows shown at once and trips kept. With the defaults, the 31st record trims the list to the
     * 30 newest while only the 3 newest are listed.
     */
    private static final int DEFAULT_VISIBLE_ITEMS = 3;
    private static final int DEFAULT_MAX_TRIPS = 30;

    private MainActivity activity;
    private ListView listView;

    private AroundTripAdapter adapter;
    private ItemList<LocationRecord> trips;
    private int maxItems = DEFAULT_VISIBLE_ITEMS;
    private int maxTrips = DEFAULT_MAX_TRIPS;

    public AroundTripLayout(Context context) {
        super(context);
        initViews(context);
    }

    public AroundTripLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AroundTripLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AroundTripLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    public void bind(MainActivity mainActivity, TripWaitMessageHandler messageProcessor) {
        activity = mainActivity;
        trips = new ItemList<>();

        adapter = new AroundTripAdapter();
        listView.setAdapter(adapter);

        // From here on, every AROUND_TRIP record reaches addTrip.
        messageProcessor.setLineupListener(this::addTrip);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.trip_wait_around_trip, this);

        listView = findViewById(R.id.TripWaitFragment_around_trip_listview);
        // Any row opens the same map with all kept trips, not only the tapped one.
        listView.setOnItemClickListener(this::onItemClick);
    }

    public void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }

    public void setMaxTrips(int maxTrips) {
        this.maxTrips = maxTrips;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The fragment receives this list object itself; a later trim replaces this field with a
        // new list.
        activity.showDialog(AroundTripMapFragment.newInstance(trips));
    }

    private void updateVisibility() {
        if (trips == null || trips.isEmpty()) {
            UiUtils.setViewVisibility(this, GONE);

        } else {
            UiUtils.setViewVisibility(this, VISIBLE);
        }
    }

    private void addTrip(LocationRecord trip) {
        // A null record adds nothing but still brings visibility in line with the current list.
        if (trip == null) {
            updateVisibility();
            return;
        }

        UiUtils.setViewVisibility(this, VISIBLE);
        trips.add(0, trip);

        // subList(0, maxTrips) keeps the newest entries because new ones are inserted at index 0.
        if (trips.size() > maxTrips) {
            trips = new ItemList<>(trips.subList(0, maxTrips));
        }

        adapter.notifyDataSetChanged();
        updateVisibility();
    }

    private class AroundTripAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Caps rows at maxItems. For example, 5 trips with maxItems 3 give 3 rows, and 2 trips
            // give 2.
            return trips.size() > maxItems ? maxItems : trips.size();
        }

        @Override
        public LocationRecord getItem(int position) {
            return trips.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            ViewHolder holder;
            View view;
            LocationRecord trip = getItem(position);

            // Rows are reused through a ViewHolder stored as the view tag, so lookups run only
            // when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(container.getContext()).inflate(R.layout.trip_wait_around_trip_item, container, false);
                holder.addressView = view.findViewById(R.id.around_trip_item_address);
                holder.timeView = view.findViewById(R.id.around_trip_item_time);
                holder.driverView = view.findViewById(R.id.around_trip_item_driver_and_vehicle_plate);
                view.setTag(holder);

            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // The address falls back from the title to coordinates with five decimals in the
            // default locale, then to a fixed placeholder text.
            if (!TextUtils.isEmpty(trip.title)) {
                holder.addressView.setText(trip.title);

            } else if (!AppUtils.isEmptyLatLng(trip.location)) {
                holder.addressView.setText(activity.getString(R.string.around_trip_address_empty,
                        String.format(Locale.getDefault(), "%.5f", trip.location.latitude),
                        String.format(Locale.getDefault(), "%.5f", trip.location.longitude)));

            } else {
                holder.addressView.setText(R.string.around_trip_address_empty_sub);
            }

            holder.timeView.setText(AppUtils.formatDateTime(trip.timestamp));
            // The driver line joins address and note with a dash.
            holder.driverView.setText(trip.address + " - " + trip.note);
            return view;
        }

        private class ViewHolder {
            private AppCompatImageView iconView;
            private ExtendedTextView addressView;
            private ExtendedTextView timeView;
            private ExtendedTextView driverView;
        }
    }
}
