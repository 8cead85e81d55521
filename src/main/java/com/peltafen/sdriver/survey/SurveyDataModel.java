/*
 * Parcelable holder for the session id, user code, survey id, title and completion flag that the
 * survey screens share. Parceling is handed to ParcelHelper, which receives the whole object in
 * both directions; fields carry FieldIndex numbers 1 to 5.
 */
package com.peltafen.sdriver.survey;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.FieldIndex;
import unnamed.ParcelHelper;

public class SurveyDataModel implements Parcelable {

    @FieldIndex(index = 1)
    public int sessionId;
    @FieldIndex(index = 2)
    public String userCode;
    /** [Inner] Mã khảo sát. */
    @FieldIndex(index = 3)
    public int surveyId;
    @FieldIndex(index = 4)
    public String surveyTitle;
    /**
     * This is the only field without a FieldIndex annotation.
     */
    public byte status;
    @FieldIndex(index = 5)
    public boolean isCompleted;

    public SurveyDataModel() {
    }

    /******************************************* Parcelable methods *******************************************/

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeFields(this, dest, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by SurveyDataModelCreator; it must read back exactly what writeToParcel wrote through
     * the same helper.
     */
    public SurveyDataModel(Parcel from) {
        ParcelHelper.readFields(from, this);
    }

    /** Đối tượng tạo dữ liệu. */
    public static final Parcelable.Creator<SurveyDataModel> CREATOR = new SurveyDataModelCreator();

}
