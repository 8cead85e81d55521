/*
 * Parcelable.Creator for Address; createFromParcel passes null as the creator argument, which the
 * Address constructor does not read.
 */
package com.peltafen.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

final class AddressCreator implements Parcelable.Creator<Address> {
    @Override
    public Address createFromParcel(Parcel source) {
        return new Address(source, null);
    }

    @Override
    public Address[] newArray(int size) {
        return new Address[size];
    }
}
