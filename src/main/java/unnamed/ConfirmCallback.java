package unnamed;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.peltafen.base.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks how the passenger pays before the trip's end is sent: cash or one of the enabled wallet
 * apps. The pick goes to the callback and the dialog closes.
 */
public class ConfirmCallback extends BaseDialogFragment {
    private ValueConsumer<WalletInfo> callback;

    public ConfirmCallback() {
    }

    public ConfirmCallback(BaseActivity activity, ValueConsumer<WalletInfo> callback) {
        this.callback = callback;
        setArguments(createArgs(0, R.layout.dialog_wallet_choose, false));
    }

    @Override
    protected void initContent(View v) {
        final List<WalletInfo> wallets = PaymentAppLauncher.getAllPaymentMethods(getActivity());
        List<String> labels = new ArrayList<>();
        for (WalletInfo wallet : wallets) {
            labels.add(wallet.label);
        }
        ListView list = v.findViewById(R.id.ConfirmCallback_wallet_list);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, view, position, id) -> {
            dismissAllowingStateLoss();
            if (callback != null) {
                callback.accept(wallets.get(position));
            }
        });
    }
}
