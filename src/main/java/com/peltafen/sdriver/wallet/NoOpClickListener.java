/*
 * Empty click handler the wallet adapter puts on each row, so taps on a row do nothing.
 */
package com.peltafen.sdriver.wallet;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
  final WalletHistoryAdapter adapter;

  NoOpClickListener(WalletHistoryAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onClick(View v) {
  }
}
