/*
 * Wraps a MainActivity in an ActionBase and adds nothing beyond the superclass constructor.
 */
package unnamed;

import com.peltafen.sdriver.main.MainActivity;

public class ActivityHelper extends ActionBase {

    public ActivityHelper(MainActivity activity) {
        super(activity);
    }
}
