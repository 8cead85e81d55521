/*
 * Rebuilds TripWaitInput from a Parcel through its protected constructor and builds typed arrays;
 * exposed as TripWaitInput.CREATOR.
 */
package com.peltafen.sdriver.main.wait;

import android.os.Parcel;
import android.os.Parcelable;

final class TripWaitInputCreator implements Parcelable.Creator<TripWaitInput> {
    @Override
    public TripWaitInput createFromParcel(Parcel source) {
        return new TripWaitInput(source);
    }

    @Override
    public TripWaitInput[] newArray(int size) {
        return new TripWaitInput[size];
    }
}
