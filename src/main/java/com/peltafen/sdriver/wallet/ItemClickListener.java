/*
 * Click listener for rows of the search screen's list adapter, keeping a reference to that
 * adapter.
 */
package com.peltafen.sdriver.wallet;

import android.view.View;

class ItemClickListener implements View.OnClickListener{
    final WalletSearchFragment.WalletListAdapter adapter;

    ItemClickListener(WalletSearchFragment.WalletListAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
    }
}
