/*
 * Parcelable creator for ManualTripInput. createFromParcel rebuilds an input through its Parcel
 * constructor, and newArray returns an array of the given size whose entries are all null.
 */
package com.peltafen.sdriver.main.manualtrip;

import android.os.Parcel;
import android.os.Parcelable;

final class ManualTripInputCreator implements Parcelable.Creator<ManualTripFragment.ManualTripInput> {

    @Override
    public ManualTripFragment.ManualTripInput createFromParcel(Parcel in) {
        return new ManualTripFragment.ManualTripInput(in);
    }

    @Override
    public ManualTripFragment.ManualTripInput[] newArray(int size) {
        return new ManualTripFragment.ManualTripInput[size];
    }
}
