/*
 * Maps each top-level screen to a numeric id and an activity class. The classes sit in mutable
 * enum fields shared across the whole process. They stay null until registerActivities runs, so
 * getActivityClass, which NavigationRouter.openLogin and openRegister use, returns null before
 * that call.
 */
package com.peltafen.sdriver.general;

import android.app.Activity;

import com.peltafen.base.search.SearchAddressActivity;
import com.peltafen.sdriver.getstart.ScreenLoadActivity;
import com.peltafen.sdriver.login.LoginActivity;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.register.RegisterActivity;

public enum NavigationTarget {

    /**
     * The ids are not contiguous: SEARCH_ADDRESS uses 6, and 4 and 5 are unused here.
     */
    SCREEN_LOAD(0),
    REGISTER(1),
    LOGIN(2),
    MAIN(3),
    SEARCH_ADDRESS(6);

    private int targetId;
    private Class<? extends Activity> activityClass;

    NavigationTarget(int targetId) {
        this.targetId = targetId;
    }

    // Phương thức để truy cập Activity đích tương ứng
    public void setActivityClass(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
    }

    public Class<? extends Activity> getActivityClass() {
        return activityClass;
    }

    public int getId() {
        return targetId;
    }

    /**
     * Must run before any screen is started through getActivityClass; calling it again just
     * assigns the same classes again.
     */
    public static void registerActivities() {
        // Gán các Activity đích vào enum theo từng ngữ cảnh
        SCREEN_LOAD.setActivityClass(ScreenLoadActivity.class);
        REGISTER.setActivityClass(RegisterActivity.class);
        LOGIN.setActivityClass(LoginActivity.class);
        MAIN.setActivityClass(MainActivity.class);
        SEARCH_ADDRESS.setActivityClass(SearchAddressActivity.class);
    }
}
