package com.peltafen.sdriver.main.wait;

import android.view.View;
import android.view.ViewGroup;

import com.peltafen.sdriver.main.wait.aroundtrip.AroundTripLayout;
import com.peltafen.widget.ExtendedTextView;

import unnamed.BlackBoxFrame;
import unnamed.R;

/**
 * The wait screen's card: a driver section (the short name section over the map, the info
 * section with the ready/busy line without it), the create-trip action, the strip of trips around
 * the driver, and the wait-state handler that takes the black box messages while waiting.
 */
public abstract class BaseTripWaitFragment extends TripWaitScreen {

    protected WaitStateHandler tripHandler;
    protected Section section;
    protected WaitAlertHandler alertHandler;
    protected FarVehicleWaitController farVehicleController;

    protected abstract void createNameSection();

    protected abstract void createInfoSection();

    protected void setSection(Section section) {
        this.section = section;
    }

    public void createTripHandler() {
        tripHandler = new WaitClockStateController(this);
    }

    @Override
    protected void initViews(View v) {
        if (isVisibleMap()) {
            createNameSection();
        } else {
            createInfoSection();
        }
        createTripHandler();
        alertHandler = new WaitAlertHandler(this);
        farVehicleController = new FarVehicleWaitController(this);
        setupHeader(v);
        setupContent(v);
        setupFooter(v);
        setupActions(v);
        // The strip of trips around the driver takes the server's AROUND_TRIP messages.
        AroundTripLayout aroundTrips = v.findViewById(R.id.trip_wait_around_trip);
        if (aroundTrips != null) {
            aroundTrips.bind(mainActivity, messageHandler);
        }
    }

    @Override
    protected void onViewPrepared(View view) {
        super.onViewPrepared(view);
        onViewCreated(view);
    }

    /**
     * Runs once the card is built and the map state replayed.
     */
    public void onViewCreated(View view) {
        refreshStatus();
    }

    /**
     * The section's two text lines go into its layout.
     */
    public void setupHeader(View v) {
        View layout = section != null ? section.findInfoLayout(v) : null;
        if (layout instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) layout;
            group.removeAllViews();
            ExtendedTextView primary = new ExtendedTextView(mainActivity);
            primary.setBoldStyle();
            ExtendedTextView secondary = new ExtendedTextView(mainActivity);
            section.bindPrimaryText(primary);
            section.bindSecondaryText(secondary);
            group.addView(primary);
            group.addView(secondary);
        }
    }

    /**
     * The ready/busy line; a tap switches the state (busy asks for a reason).
     */
    public void setupContent(View v) {
        View layout = section != null ? section.findStatusView(v) : null;
        if (layout instanceof ViewGroup) {
            statusView = new ExtendedTextView(mainActivity);
            ((ViewGroup) layout).removeAllViews();
            ((ViewGroup) layout).addView(statusView);
            statusView.setOnClickListener(view -> busyHandler.requestBusy());
        }
    }

    /**
     * The create-trip button stays hidden unless a screen wires it in setupActions.
     */
    public void setupFooter(View v) {
        View createTrip = v.findViewById(R.id.trip_wait_create_driver_trip);
        if (createTrip != null) {
            createTrip.setVisibility(View.GONE);
        }
    }

    public void setupActions(View v) {
    }

    /**
     * Event 26 is the far-vehicle status (a FarVehicleAlert ordinal) from the proximity tracker.
     */
    @Override
    public synchronized <T> void onEvent2(int eventId, T data) {
        super.onEvent2(eventId, data);
        if (eventId == 26 && farVehicleController != null) {
            farVehicleController.handleWaitAction((Integer) data);
        }
    }

    @Override
    public synchronized <T> void onXcEvent(BlackBoxFrame message) {
        if (tripHandler != null) {
            tripHandler.onMessage(message);
        }
    }

    /**
     * A part of the card that shows two text lines about the driver.
     */
    public abstract static class Section {
        public abstract void bindPrimaryText(ExtendedTextView textView);

        public abstract void bindSecondaryText(ExtendedTextView textView);

        public View findInfoLayout(View v) {
            return v.findViewById(R.id.TripWaitFragment_driver_info_layout);
        }

        /** The layout of the ready/busy line, or null for none. */
        public View findStatusView(View v) {
            return null;
        }
    }

    public abstract static class NameSection extends Section {
    }

    public abstract static class InfoSection extends Section {
    }
}
