/*
 * Rebuilds a SupportDataModel from a Parcel through its Parcel constructor. newArray returns an
 * array of the given size, filled with nulls.
 */
package com.peltafen.sdriver.support;

import android.os.Parcel;
import android.os.Parcelable;

final class SupportDataModelCreator implements Parcelable.Creator<SupportDataModel> {
    @Override
    public SupportDataModel createFromParcel(final Parcel p1) {
        return new SupportDataModel(p1);
    }

    @Override
    public SupportDataModel[] newArray(final int size) {
        return new SupportDataModel[size];
    }
}
