/*
 * Creates the payment fragment variant that uses the payment_fragment_not_ba_clock layout.
 * newInstance attaches the arguments built by createArguments, which passes the payment trip
 * status id, the PaymentNotBA title, the given layout, -1 and the isReflect flag on to
 * BaseFragment.createArguments.
 */
package unnamed;

import android.os.Bundle;

import androidx.annotation.LayoutRes;

import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.main.common.TripStatus;

public class PaymentNotBaFragment extends PaymentFragmentInTaxi {

    /**
     * Create Fragment
     */
    public static PaymentNotBaFragment newInstance(boolean isReflect) {
        PaymentNotBaFragment fragment = new PaymentNotBaFragment();
        fragment.setArguments(createArguments(R.layout.payment_fragment_not_ba_clock, isReflect));
        return fragment;
    }

    /**
     * Lấy tham số
     */
    public static Bundle createArguments(@LayoutRes int layoutId, boolean isReflect) {
        return BaseFragment.createArguments(TripStatus.PAYMENT.getId(), R.string.PaymentNotBA_title, layoutId, -1, isReflect);
    }

}
