/*
 * Parcelable.Creator for BlackBoxServiceModel that rebuilds one through its Parcel constructor and
 * allocates empty typed arrays for unmarshalling.
 */
package com.peltafen.module.blackbox;

import android.os.Parcel;
import android.os.Parcelable;

final class BlackBoxServiceModelCreator
    implements Parcelable.Creator<BlackBoxServiceModel> {

  BlackBoxServiceModelCreator() {
  }

  @Override
  public BlackBoxServiceModel createFromParcel(Parcel source) {
    return new BlackBoxServiceModel(source);
  }

  @Override
  public BlackBoxServiceModel[] newArray(int size) {
    return new BlackBoxServiceModel[size];
  }
}
