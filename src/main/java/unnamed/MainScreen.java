/*
 * Navigator for the main activity that builds the payment screen as PaymentFragmentInTaxi, created
 * from the boolean flag passed to createPaymentFragment.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.MainNavigator;

public class MainScreen extends MainNavigator {

    public MainScreen(MainActivity activity) {
        super(activity);
    }

    @Override
    public BaseFragment createPaymentFragment(boolean v, @NonNull Object... args) {
        return PaymentFragmentInTaxi.newInstance(v);
    }
}
