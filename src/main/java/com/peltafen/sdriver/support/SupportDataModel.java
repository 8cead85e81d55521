/*
 * Parcelable data passed to SupportActivity under the TRANSFER_ACTIVITY extra. FeedbackFragment
 * sends its title and type with each feedback.
 */
package com.peltafen.sdriver.support;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.FieldIndex;
import unnamed.ParcelHelper;

public class SupportDataModel implements Parcelable {

    public static final Parcelable.Creator<SupportDataModel> CREATOR = new
            SupportDataModelCreator();
    @FieldIndex(index = 1)
    public int transferType;
    @FieldIndex(index = 2)
    public String transferTitle;
    @FieldIndex(index = 3)
    public String transferContent;
    @FieldIndex(index = 4)
    public boolean needsResult;

    public SupportDataModel() {  }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p1, int p2) {
        // The field layout is left to ParcelHelper, and the Parcel constructor reads it back with
        // readFields, so both must agree on the fields and their order.
        ParcelHelper.writeFields(this, p1, 0);
    }

    public  SupportDataModel(Parcel p1) {
        ParcelHelper.readFields(p1, this);
    }
}
