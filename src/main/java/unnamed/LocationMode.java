package unnamed;

/**
 * The device's location mode, in the order of the values of Settings.Secure.LOCATION_MODE.
 */
public enum LocationMode {
    OFF,
    SENSORS_ONLY,
    BATTERY_SAVING,
    HIGH_ACCURACY
}
