package unnamed;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;

import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.main.common.TripStatus;

/**
 * The operator-confirm screen as MainNavigator.createFragment builds it: ConfirmTripFragment with
 * a layout chosen by the vehicle variant and a hook for that variant once the views are bound.
 */
public class Updater extends ConfirmTripFragment {

    public static BaseFragment create(int remainTime, boolean nextFragment) {
        Updater fragment = new Updater();
        fragment.setArguments(createArguments(R.layout.trip_operator_confirm_layout, nextFragment, remainTime));
        return fragment;
    }

    /** Same keys as ConfirmTripFragment's arguments; remainTime is read back in onCreate. */
    protected static Bundle createArguments(@LayoutRes int layoutId, boolean nextFragment, int remainTime) {
        Bundle args = BaseFragment.createArguments(TripStatus.WAIT_OPR_CONFIRM.getId(), -1, layoutId, -1, nextFragment);
        args.putInt("remainTime", remainTime);
        return args;
    }

    @Override
    public void initViews(View parent) {
        super.initViews(parent);
        onViewCreated(parent);
    }

    /** Called after ConfirmTripFragment has bound its views. */
    public void onViewCreated(View view) {
    }
}
