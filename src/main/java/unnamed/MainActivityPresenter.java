/*
 * Ties a MainActivity to MainNavigator and adds nothing to the inherited behaviour.
 */
package unnamed;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.MainNavigator;

public class MainActivityPresenter extends MainNavigator {
    public MainActivityPresenter(MainActivity activity) {
        super(activity);
    }
}
