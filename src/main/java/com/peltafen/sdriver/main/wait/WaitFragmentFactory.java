package com.peltafen.sdriver.main.wait;

import com.peltafen.sdriver.main.BaseMapFragment;

import unnamed.TripWaitFragment;

/**
 * Builds the wait screen for the presenter's wait flags.
 */
public final class WaitFragmentFactory {
    private WaitFragmentFactory() {
    }

    public static BaseMapFragment create(TripWaitInput input) {
        return TripWaitFragment.newInstance(input);
    }
}
