/*
 * Parcelable creator for WalletDataTranfers that rebuilds instances through its Parcel constructor
 * and sizes arrays for unparcelling.
 */
package com.peltafen.sdriver.wallet;

import android.os.Parcel;
import android.os.Parcelable;

final class WalletDataCreator implements Parcelable.Creator<WalletDataTranfers> {
  @Override
  public WalletDataTranfers createFromParcel(Parcel in) {
    return new WalletDataTranfers(in);
  }

  @Override
  public WalletDataTranfers[] newArray(int size) {
    return new WalletDataTranfers[size];
  }
}
