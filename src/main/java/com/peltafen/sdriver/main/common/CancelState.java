package com.peltafen.sdriver.main.common;

/**
 * Whether the current trip was called off, and how: not at all, cancelled, or the passenger was
 * caught by another car. The id is the value the server sends (relogin reply).
 */
public enum CancelState {
    NONE(0),
    CANCEL_TRIP(1),
    CATCHED_CAR(2);

    private final int id;

    CancelState(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * An unknown id gives NONE.
     */
    public static CancelState fromId(int id) {
        for (CancelState state : values()) {
            if (state.id == id) {
                return state;
            }
        }
        return NONE;
    }
}
