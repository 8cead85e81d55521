/*
 * Parcelable.Creator for ReloginModel that builds each instance through its Parcel constructor and
 * allocates typed arrays.
 */
package com.peltafen.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

final class ReloginModelCreator implements Parcelable.Creator<ReloginModel> {
    @Override
    public ReloginModel createFromParcel(Parcel in) {
        return new ReloginModel(in);
    }

    @Override
    public ReloginModel[] newArray(int size) {
        return new ReloginModel[size];
    }
}
