/*
 * Base of the wait screens that carries a TripWaitInput through the fragment's arguments.
 * createArguments builds the map arguments for the WAITING state with the input added, and
 * onCreate reads the input back from them. The arguments must be set before onCreate runs, or
 * getArguments() returns null.
 */
package com.peltafen.sdriver.main.wait;

import android.os.Bundle;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.sdriver.main.BaseMapFragment;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.common.TripStatus;

import unnamed.R;

/**
 * The driver's idle screen while no trip runs. Its input (TripWaitInput) travels in the arguments
 * bundle so the fragment can be re-created with it.
 */
public abstract class WaitFragment extends BaseMapFragment {
    private static final String KEY_INPUT = "TripWaitInput";

    public MainActivity activity;
    protected TripWaitInput input;

    public static Bundle createArguments(TripWaitInput input) {
        Bundle bundle = createMapArguments(TripStatus.WAITING.getId(), R.string.trip_wait_title,
                R.layout.trip_wait_layout, -1, false, false);
        bundle.putParcelable(KEY_INPUT, input);
        return bundle;
    }

    @Override
    public void onAttachActivity(BaseActivity activity) {
        super.onAttachActivity(activity);
        // The cast throws ClassCastException if the host is not a MainActivity.
        this.activity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        input = getArguments().getParcelable(KEY_INPUT);
        // Arguments without the key give null, so a default input is used and getInput never
        // returns null.
        if (input == null) {
            input = new TripWaitInput();
        }
    }

    public TripWaitInput getInput() {
        return input;
    }
}
