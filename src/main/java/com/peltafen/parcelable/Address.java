/*
 * Holds a map position plus address and detail text, and travels between Android components as a
 * Parcelable. Only location, address and detail carry FieldIndex numbers 0–2; ParcelHelper reads
 * them into a new instance and writes them out from this one, and CREATOR rebuilds instances
 * through AddressCreator. The label, name and type fields have no FieldIndex annotation.
 * shortenAddress and clear change the text fields in place.
 */
package com.peltafen.parcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import unnamed.AppUtils;
import unnamed.FieldIndex;
import unnamed.Loggable;
import unnamed.ParcelHelper;

public class Address implements Parcelable, Loggable {

    public static final String EXTRA_DATA = "EXTRA_DATA";

    @FieldIndex(index = 0)
    public LatLng location;

    @FieldIndex(index = 1)
    public String address = "";

    @FieldIndex(index = 2)
    public String detail = "";

    /**
     * These three fields have no FieldIndex annotation, unlike location, address and detail.
     */
    public String label;
    public String name;
    public int    type;

    private Address(Parcel in) {
        ParcelHelper.readFields(in, this);
    }

    // Used by AddressCreator
    Address(Parcel in, AddressCreator creator) {
        ParcelHelper.readFields(in, this);
    }

    public static final Creator<Address> CREATOR = new AddressCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    public Address() {}

    public Address(LatLng location) {
        this.location = location;
    }

    public Address(String address, String name) {
        this.address = address;
        this.name = name;
    }

    // Cuts the address off before its third comma
    public void shortenAddress() {
        if (TextUtils.isEmpty(address)) return;
        int count = 0;
        int index = 0;
        // count is incremented only on commas, and the && stops the loop with index on the third
        // comma; for "a, b, c, d" index lands on the comma after "c".
        while (index < address.length() && !(address.charAt(index) == ',' && ++count == 3)) {
            index++;
        }
        // With fewer than three commas the loop runs to the end and the address is left unchanged;
        // otherwise "a, b, c, d" becomes "a, b, c".
        if (count < 3) return;
        address = address.substring(0, index).trim();
    }

    public String getAddress() {
        return address;
    }

    public boolean hasLocation() {
        return !AppUtils.isEmptyLatLng(location);
    }

    public boolean isAddressEmpty() {
        return address == null || address.isEmpty();
    }

    public boolean isDetailEmpty() {
        return detail == null || detail.isEmpty();
    }

    /**
     * label, name and type are left as they were.
     */
    public void clear() {
        location = null;
        address = detail = "";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeFields(this, dest, flags);
    }
}
