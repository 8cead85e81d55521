/*
 * Parcelable creator that rebuilds TabViewPaper.SavedState via its Parcel constructor and creates
 * typed arrays of the given size.
 */
package com.peltafen.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class TabViewPaperSavedStateCreator implements Parcelable.Creator<TabViewPaper.SavedState> {
    @Override
    public TabViewPaper.SavedState createFromParcel(Parcel parcel) {
        return new TabViewPaper.SavedState(parcel);
    }

    @Override
    public TabViewPaper.SavedState[] newArray(int size) {
        return new TabViewPaper.SavedState[size];
    }
}
