package com.peltafen.sdriver.main.common;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.MainNavigator;

import unnamed.DriverState;

/**
 * Where the driver is in a trip. The id is the screen's controller id and the trip state sent to
 * the server; ids rise as the trip advances (WAITING, then the two confirmations, GOING, DOING,
 * PAYMENT).
 */
public enum TripStatus {
    NONE(0),
    OFFLINE(1),
    WAITING(2),
    WAIT_DRV_CONFIRM(3),
    WAIT_OPR_CONFIRM(4),
    GOING(5),
    DOING(6),
    PAYMENT(7),
    CANCEL(8),
    DONE(9);

    private final int id;

    TripStatus(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * An unknown id gives NONE.
     */
    public static TripStatus fromId(int id) {
        for (TripStatus status : values()) {
            if (status.id == id) {
                return status;
            }
        }
        return NONE;
    }

    /**
     * Shows the screen of this state for the restored trip; states without a trip screen go back
     * to the wait screen. flag is handed to the screen's show method.
     */
    public void restoreView(MainActivity activity, DriverState trip, boolean flag) {
        final MainNavigator navigator = activity.getPresenter();
        switch (this) {
            case WAIT_DRV_CONFIRM:
            case WAIT_OPR_CONFIRM:
                navigator.showIndexedFragment(trip.getDeadlineSeconds());
                break;
            case GOING:
                navigator.showMainFragment(flag);
                break;
            case DOING:
                navigator.showTripFragment(flag);
                break;
            case PAYMENT:
                navigator.showLinkedFragment(flag);
                break;
            default:
                activity.resetScreen();
                break;
        }
    }
}
