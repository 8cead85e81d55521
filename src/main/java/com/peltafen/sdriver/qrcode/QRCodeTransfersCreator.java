/*
 * Builds QRCodeActivity.QRCodeTransfers objects from a Parcel through their Parcel constructor and
 * allocates typed arrays, acting as that class's CREATOR.
 */
package com.peltafen.sdriver.qrcode;

import android.os.Parcel;
import android.os.Parcelable;

final class QRCodeTransfersCreator implements Parcelable.Creator<QRCodeActivity.QRCodeTransfers> {
    @Override
    public QRCodeActivity.QRCodeTransfers createFromParcel(Parcel in) {
        return new QRCodeActivity.QRCodeTransfers(in);
    }

    @Override
    public QRCodeActivity.QRCodeTransfers[] newArray(int size) {
        return new QRCodeActivity.QRCodeTransfers[size];
    }
}
