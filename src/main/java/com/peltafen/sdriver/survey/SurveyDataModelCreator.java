/*
 * Parcelable creator used by SurveyDataModel.CREATOR; it rebuilds instances through the Parcel
 * constructor and allocates typed arrays.
 */
package com.peltafen.sdriver.survey;

import android.os.Parcel;
import android.os.Parcelable;

final class SurveyDataModelCreator implements Parcelable.Creator<SurveyDataModel> {

    @Override
    public SurveyDataModel createFromParcel(Parcel in) {
        return new SurveyDataModel(in);
    }

    @Override
    public SurveyDataModel[] newArray(int size) {
        return new SurveyDataModel[size];
    }

};
