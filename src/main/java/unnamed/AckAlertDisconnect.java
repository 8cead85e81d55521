package unnamed;

/**
 * ACK_ALERT_DRIVER_DISCONNECT_TAXI_METER: the server got the TaxiMeterDisconnectAlert.
 */
public class AckAlertDisconnect extends Flag {
}
