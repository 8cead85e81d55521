/*
 * Orders wallet transactions newest first by timestamp; serverTime is subtracted from both sides,
 * so it does not change the order, and equal timestamps compare as 0.
 */
package com.peltafen.sdriver.wallet;

import java.util.Comparator;

class TransactionDateComparator implements Comparator<WalletTransaction> {
  final WalletHistoryAdapter adapter;

  TransactionDateComparator(WalletHistoryAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public int compare(WalletTransaction o1, WalletTransaction o2) {
    long time1 = (o1.timestamp * 1000 - adapter.serverTime);
    long time2 = (o2.timestamp * 1000 - adapter.serverTime);
    if (time1 > time2) {
      return -1;
    } else if (time1 < time2) {
      return 1;
    }
    return 0;
  }
}
