/*
 * Declares the request and response shapes for fetching the online vehicle list, hands results to
 * the supplied callback, and fixes both the endpoint and a 30000 timeout.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Requests all vehicles that are currently online.
 */
public class GetAllVehiclesRequest extends ApiRequest<GetAllVehiclesRequest.VehicleListRequest, GetAllVehiclesRequest.VehicleListResponse> {

  public static class VehicleListRequest {
    @FieldIndex(index = 0)
    public int vehicleId;


    public VehicleListRequest(int vehicleId) {
      this.vehicleId = vehicleId;
    }
  }

  public static class VehicleInfo {
    @FieldIndex(index = 0)
    public String name;
    @FieldIndex(index = 1)
    public LatLng location;

    @FieldIndex(index = 2)
    public int vehicleType;

    @FieldIndex(index = 3)
    public int seatCount;
  }


  public static class VehicleListResponse {
    /**
     * Starts as null; nothing here gives it an empty default.
     */
    @FieldIndex(index = 0)
    public List<VehicleInfo> vehicles;
  }

  public GetAllVehiclesRequest(ResultCallback<VehicleListResponse> vehicleListResponseResultCallback) {
    super(vehicleListResponseResultCallback);
  }

  /**
   * Always returns the online-vehicle endpoint, whatever callback was given.
   */
  @Override
  public ApiEndpoint getUser() {
    return ApiEndpoint.GET_ALL_VEHICLE_ONLINE;
  }

  @Override
  public int getTimeout() {
    return 30000;
  }
}
