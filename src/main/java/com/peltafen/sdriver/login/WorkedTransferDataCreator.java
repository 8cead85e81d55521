/*
 * Parcelable creator that rebuilds WorkedTranferData through its Parcel constructor and makes
 * arrays of the requested size.
 */
package com.peltafen.sdriver.login;

import android.os.Parcel;
import android.os.Parcelable;

final class WorkedTransferDataCreator implements Parcelable.Creator<WorkedTranferData> {
    WorkedTransferDataCreator() {
    }

    @Override
    public WorkedTranferData createFromParcel(Parcel in) {
        return new WorkedTranferData(in);
    }

    @Override
    public WorkedTranferData[] newArray(int size) {
        return new WorkedTranferData[size];
    }
}
