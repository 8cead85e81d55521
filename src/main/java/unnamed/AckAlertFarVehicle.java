package unnamed;

/**
 * ACK_ALERT_FAR_VEHICLE_CLIENT: the server got the FarVehicleAlert.
 */
public class AckAlertFarVehicle extends Flag {
}
