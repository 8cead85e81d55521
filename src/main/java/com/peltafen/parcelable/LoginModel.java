/*
 * Carries a login type, version and flag byte as a Parcelable; ParcelHelper reads and writes the
 * three fields tagged with FieldIndex 1–3. CREATOR rebuilds instances through LoginModelCreator,
 * which calls the public Parcel constructor.
 */
package com.peltafen.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.FieldIndex;
import unnamed.ParcelHelper;

public class LoginModel implements Parcelable {
    @FieldIndex(index = 1)
    public int type;

    @FieldIndex(index = 2)
    public int version;

    @FieldIndex(index = 3)
    public byte flag;

    public LoginModel() { }

    public LoginModel(Parcel in) {
        ParcelHelper.readFields(in, this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags argument is not passed through; ParcelHelper always receives 0.
        ParcelHelper.writeFields(this, dest, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LoginModel> CREATOR = new LoginModelCreator();
}
