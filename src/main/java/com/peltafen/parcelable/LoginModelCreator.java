/*
 * Parcelable.Creator for LoginModel that builds each instance through its Parcel constructor and
 * allocates typed arrays.
 */
package com.peltafen.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

final class LoginModelCreator implements Parcelable.Creator<LoginModel> {
    @Override
    public LoginModel createFromParcel(Parcel in) {
        return new LoginModel(in);
    }

    @Override
    public LoginModel[] newArray(int size) {
        return new LoginModel[size];
    }
}
