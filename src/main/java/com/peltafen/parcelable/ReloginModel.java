/*
 * Parcelable holding relogin state: token, flag bytes, timeout and interval, location, trip info,
 * retry counters, a message and the current trip's id, status and cancel status. ParcelHelper
 * reads and writes every field tagged with FieldIndex, numbered 0–12; flag is index 0 although it
 * is declared after token. The tripInfo annotation names getTripInfo through MethodRef, and that
 * method builds the entry from a PacketBuffer. CREATOR rebuilds instances through
 * ReloginModelCreator.
 */
package com.peltafen.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import unnamed.FieldIndex;
import unnamed.IndexedEntry;
import unnamed.Loggable;
import unnamed.MethodRef;
import unnamed.PacketBuffer;
import unnamed.ParcelHelper;
import unnamed.Serializer;
import unnamed.TripBooking;

public class ReloginModel implements Parcelable, Loggable {

    @FieldIndex(index = 1)
    public String token = "";

    @FieldIndex(index = 0)
    public byte flag;

    @FieldIndex(index = 2)
    public int timeout;

    @FieldIndex(index = 3)
    public int interval;

    @FieldIndex(index = 4)
    public byte enabled;

    @FieldIndex(index = 5)
    public LatLng location;

    /**
     * The string "getTripInfo" must match the MethodRef on the method below; renaming either one
     * alone breaks the link.
     */
    @FieldIndex(index = 6, method = @MethodRef("getTripInfo"))
    public IndexedEntry tripInfo;

    @FieldIndex(index = 7)
    public int retries;

    @FieldIndex(index = 8)
    public int retryCount;

    @FieldIndex(index = 9)
    public String message;

    /** The current trip's id, state (TripStatus id) and cancel state (CancelState id). */
    @FieldIndex(index = 10)
    public String tripId;

    @FieldIndex(index = 11)
    public int status;

    @FieldIndex(index = 12)
    public int cancelStatus;

    public ReloginModel() { }

    public ReloginModel(Parcel in) {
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

    @MethodRef("getTripInfo")
    private synchronized IndexedEntry getTripInfo(PacketBuffer reader) {
        IndexedEntry info = new IndexedEntry();
        info.enabled = reader.readBoolean();
        if (info.enabled)
            info.callback = Serializer.read(TripBooking.class, reader);
        return info;
    }

    public static final Creator<ReloginModel> CREATOR = new ReloginModelCreator();
}
