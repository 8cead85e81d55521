/*
 * ClockController subclass that only forwards the activity and session to its superclass; onReady
 * does nothing.
 */
package unnamed;

import com.peltafen.sdriver.main.MainActivity;

public class DriverMainPresenter extends ClockController {
    public DriverMainPresenter(MainActivity activity, ActivityHost session) {
        super(activity, session);
    }

    public void onReady() {
    }
}
