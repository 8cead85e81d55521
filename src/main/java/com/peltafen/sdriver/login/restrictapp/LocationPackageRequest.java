/*
 * Defines the API call that sends a vehicle plate, company id, package names and driver id to the
 * GET_LOCATION_PACKAGE endpoint and receives a single status integer. Both body classes number
 * their fields with FieldIndex, from 1 for the body and 1 for the response.
 */
package com.peltafen.sdriver.login.restrictapp;

import java.util.List;

import unnamed.ApiEndpoint;
import unnamed.ApiRequest;
import unnamed.FieldIndex;
import unnamed.ResultCallback;

public class LocationPackageRequest extends ApiRequest<LocationPackageRequest.LocationPackageRequestBody,
        LocationPackageRequest.LocationPackageResponse> {
    public LocationPackageRequest(ResultCallback<LocationPackageResponse> callback) {
        super(callback);
    }

    @Override
    public ApiEndpoint getUser() {
        return ApiEndpoint.GET_LOCATION_PACKAGE;
    }

    public static class LocationPackageRequestBody {
        @FieldIndex(index = 1)
        public String vehiclePlate;

        @FieldIndex(index = 2)
        public int companyId;

        @FieldIndex(index = 3)
        public List<String> packageNames;

        @FieldIndex(index = 4)
        public String driverId;
    }

    public static class LocationPackageResponse {
        @FieldIndex(index = 1)
        public int status;
    }
}
