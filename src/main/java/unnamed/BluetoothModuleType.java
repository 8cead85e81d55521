package unnamed;

/**
 * The Bluetooth module inside the black box. The value is stored in BlackBoxPrefs and read from the
 * fourth "_" token of the device name; BGM talks through BlackboxBleService and NRF (Nordic UART)
 * through UartService.
 */
public enum BluetoothModuleType {
    BGM(0, R.string.blackbox_module_type_bgm),
    NRF(1, R.string.blackbox_module_type_nrf);

    private final int value;
    private final int titleRes;

    BluetoothModuleType(int value, int titleRes) {
        this.value = value;
        this.titleRes = titleRes;
    }

    public int getValue() {
        return value;
    }

    public int getTitleRes() {
        return titleRes;
    }

    /**
     * Any value that is not NRF's, such as an unknown -1 or a device type, gives BGM.
     */
    public static BluetoothModuleType fromValue(int value) {
        return value == NRF.value ? NRF : BGM;
    }
}
