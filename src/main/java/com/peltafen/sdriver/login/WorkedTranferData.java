/*
 * Parcelable carrying a leave type, user name and password; LoginActivity reads it from the
 * AVAILABLE_SESSION extra. applyStart and applyEnd pass the screen to the leave type, and
 * ParcelHelper writes and reads the indexed fields.
 */
package com.peltafen.sdriver.login;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.FieldIndex;
import unnamed.ParcelHelper;

public class WorkedTranferData implements Parcelable {

    public static final Creator<WorkedTranferData> CREATOR = new WorkedTransferDataCreator();

    @FieldIndex(index = 0)
    public LeaveAccountType leaveAccountType;

    @FieldIndex(index = 1)
    public String userName;

    @FieldIndex(index = 2)
    public String password;

    public WorkedTranferData() {
    }

    public void applyStart(LoginActivity activity) {
        // A null leave type makes both applyStart and applyEnd do nothing.
        if (leaveAccountType != null) {
            leaveAccountType.applyStart(activity, this);
        }
    }

    public void applyEnd(LoginActivity activity) {
        if (leaveAccountType != null) {
            leaveAccountType.applyEnd(activity, this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeFields(this, dest, 0);
    }

    WorkedTranferData(Parcel parcel) {
        ParcelHelper.readFields(parcel, this);
    }
}
