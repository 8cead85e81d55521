/*
 * Carries one int of bit flags through a Parcel so it can be passed in a Bundle or Intent. addFlag
 * sets bits with OR, removeFlag clears them with AND NOT, and hasFlag tests them.
 */
package com.peltafen.sdriver.main.wait;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.BitFlags;

public class TripWaitInput implements Parcelable {

    public int flags;

    public TripWaitInput() {
    }

    public void addFlag(int flag) {
        flags |= flag;
    }

    public boolean hasFlag(int flag) {
        return BitFlags.isSet(flags, flag);
    }

    public void removeFlag(int flag) {
        flags &= ~flag;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // this.flags is needed because the parameter of the same name holds the Parcelable write
        // options.
        dest.writeInt(this.flags);
    }

    protected TripWaitInput(Parcel in) {
        this.flags = in.readInt();
    }

    public static final Creator<TripWaitInput> CREATOR = new TripWaitInputCreator();

}
