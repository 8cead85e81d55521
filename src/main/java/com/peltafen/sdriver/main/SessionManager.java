/*
 * Holds a process-wide WayType state, a token and an active flag in one lazily created instance.
 */
package com.peltafen.sdriver.main;

import unnamed.AppConfig;
import unnamed.WayType;

public class SessionManager {
    private static SessionManager instance;

    private WayType state;
    private String token;
    private boolean active;

    private SessionManager() {
    }

    public WayType getState() {
        return state;
    }

    public void setState(WayType state) {
        this.state = state;
    }

    public String getToken() {
        return token;
    }

    /**
     * The instance is created on first use. The null check is repeated under a lock on
     * AppConfig.class, so simultaneous first calls construct only one.
     */
    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
