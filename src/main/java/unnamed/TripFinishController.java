package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.peltafen.parcelable.Address;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.common.StateViewOnMapWidget;
import com.peltafen.widget.SlideLeftViewWidget;
import com.google.android.gms.maps.GoogleMap;

public abstract class TripFinishController implements BlackBoxCallback {
    protected MainActivity activity;
    protected StateViewOnMapWidget stateView;

    public TripFinishController(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void resetState() {
    }

    private void resetFinishView(View rootViewFinish) {
        activity.getFooterView().setVisibility(View.GONE);
        rootViewFinish.setBackgroundColor(ContextCompat.getColor(activity, R.color.full_transperent));
        activity.slidePanel.reset();
        // If the panel is still open after the reset, sliding is wired against the activity's
        // content root as well; bindView then wires it again for the finish root.
        if (activity.slidePanel.isOpened()) {
            setupSlideView(activity.getContentRoot());
        }
    }

    @Override
    public void bindView(PaddingCallbackBase paddingCallback, View rootViewFinish) {
        this.activity.setToolbarVisibility(View.GONE);
        paddingCallback.measure(rootViewFinish.findViewById(R.id.trip_finish_layout_parent_top), rootViewFinish.findViewById(R.id.trip_finish_layout_parent_bottom));
        // This has to be set before resetFinishView runs, because that method uses
        // activity.slidePanel.
        activity.slidePanel = (SlideLeftViewWidget) rootViewFinish.findViewById(R.id.trip_finish_slide_view);
        resetFinishView(rootViewFinish);
        // stateView is only set here, so the null checks turn updates that arrive before bindView
        // into no-ops.
        stateView = (StateViewOnMapWidget) rootViewFinish.findViewById(R.id.trip_finish_state_view_on_map_layout);
        stateView.setVisibility(View.VISIBLE);
        stateView.refresh();
        setupSlideView(rootViewFinish);
    }

    @Override
    public void onMapLoaded(GoogleMap googleMap) {

    }

    @Override
    public void onPositionChanged(int strength, int position) {
        if (stateView != null) {
            stateView.updateState(strength, position);
        }
    }

    @Override
    public void onAddressSelected(Address ad) {

    }

    @Override
    public void refreshContent() {
        // Uses the slide panel last stored on the activity, which bindView sets.
        activity.slidePanel.refresh();
    }

    @Override
    public void updateBluetoothState(int state1, int state2) {
        if (stateView != null) {
            stateView.updateState(state1, state2);
        }
    }

    @Override
    public void onPairChanged(int state1, int state2) {
        if (stateView != null) {
            stateView.updateState(state1, state2);
        }
    }

    public void setupSlideView(View rootViewFinish) {
        // In portrait the slide widget is left unwired, and a root without the slide view is
        // skipped as well.
        if (activity.isLandscape()) {
            ViewGroup yView = (ViewGroup) rootViewFinish.findViewById(R.id.trip_finish_layout_parent_top);
            SlideLeftViewWidget xView = (SlideLeftViewWidget) rootViewFinish.findViewById(R.id.trip_finish_slide_view);
            if (xView == null) {
                return;
            }
            xView.setOnSlideListener(createSlideCallback());
            xView.setSlideView(yView);
        }
    }

    protected SlideLeftViewWidget.OnSlideListener createSlideCallback() {
        return new SlideCallback();
    }

    /**
     * Maps open and close to onSlide(true) and onSlide(false); onSlide does nothing unless it is
     * overridden.
     */
    public static class SlideCallback implements SlideLeftViewWidget.OnSlideListener {
        @Override
        public void onOpened(View view) {
            onSlide(true);
        }

        @Override
        public void onClosed(View view) {
            onSlide(false);
        }

        public void onSlide(boolean opened) {

        }
    }
}
