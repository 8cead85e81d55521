/*
 * Parcelable holder for a black-box service entry's name, description and enabled flag.
 * writeToParcel and the Parcel constructor must keep the same order, string, string, int, and
 * enabled is written as 1 or 0 and read back as true for any positive value.
 */
package com.peltafen.module.blackbox;

import android.os.Parcel;
import android.os.Parcelable;

public class BlackBoxServiceModel implements Parcelable {
  public String name;
  public String description;
  public boolean enabled;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.name);
    dest.writeString(this.description);
    dest.writeInt(this.enabled ? 1 : 0);
  }

  public BlackBoxServiceModel() {
  }

  BlackBoxServiceModel(Parcel in) {
    this.name = in.readString();
    this.description = in.readString();
    this.enabled = in.readInt() > 0;
  }

  public static final Parcelable.Creator<BlackBoxServiceModel> CREATOR = new BlackBoxServiceModelCreator();
}
