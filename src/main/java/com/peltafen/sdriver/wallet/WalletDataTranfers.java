/*
 * Parcelable holder of a wallet type, transaction id and remark. ParcelHelper.writeFields writes
 * the fields and ParcelHelper.readFields reads them back in the Parcel constructor; CREATOR hands
 * unparcelling to WalletDataCreator.
 */
package com.peltafen.sdriver.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.FieldIndex;
import unnamed.ParcelHelper;

public class WalletDataTranfers implements Parcelable {
  @FieldIndex(index = 1) public int type;
  @FieldIndex(index = 2) public String transactionId;
  @FieldIndex(index = 3) public String remark;

  public WalletDataTranfers() {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    ParcelHelper.writeFields(this, dest, 0);
  }

  public WalletDataTranfers(Parcel source) {
    ParcelHelper.readFields(source, this);
  }

  public static final Parcelable.Creator<WalletDataTranfers> CREATOR = new WalletDataCreator();
}
