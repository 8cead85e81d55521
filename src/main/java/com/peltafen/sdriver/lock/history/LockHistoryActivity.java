package com.peltafen.sdriver.lock.history;

import android.os.Bundle;
import android.view.View;

import com.peltafen.base.base.NavigationBackActivity;
import com.peltafen.sdriver.wallet.WalletDataTranfers;

/**
 * Lock and violation history (drawer entry). NavigationRouter.openLockHistory passes the driver
 * and type as a WalletDataTranfers under TRANSFER_ACTIVITY.
 */
public class LockHistoryActivity extends NavigationBackActivity {

    public WalletDataTranfers walletData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        walletData = getIntent().getParcelableExtra("TRANSFER_ACTIVITY");
        showFragmentDefault(LockHistoryPagerFragment.newInstance());
    }

    /**
     * The pager brings its own tab strip under the toolbar, so the toolbar shadow is hidden.
     */
    public void prepareHistoryPager() {
        setupBackNavigation();
        shadowView.setVisibility(View.GONE);
    }
}
