package dispatch;

import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.BluetoothRegisterTask;

/**
 * The dispatch stand-in's black box answers: the company settings that turn the black box (and the picker's
 * module type choice) on for its drivers,
 * and REGISTER_BLUETOOTH, which records a box (address, name, PIN) for the company. A box with no address in
 * the MAC form, or whose PIN is not the second part of its name ("X_PIN_X_type"), is refused (HTTP 500, the
 * app's onFailed); a box is kept once, by address.
 */
public final class BlackBoxReplies {

    private static final Map<DispatchServer, Map<String, String>> BOXES = new java.util.WeakHashMap<>();

    /** The boxes registered with the company of this stand-in: address to name. */
    public static synchronized Map<String, String> boxes(DispatchServer server) {
        return BOXES.computeIfAbsent(server, s -> new LinkedHashMap<>());
    }

    private BlackBoxReplies() {
    }

    static void install(DispatchServer server) {
        server.data.settings.put("ENABLE_SETTING_BLACKBOX", "{\"enableBluetooth\":true}");
        // The device picker asks for the box's module type (BGM or NRF) when a box is chosen.
        server.data.settings.put("ENABLE_CHOOSE_BLUETOOTH_TYPE", true);
        server.onApi("RegisterBluetooth", param -> {
            BluetoothRegisterTask.RegisterRequest request = new BluetoothRegisterTask.RegisterRequest(null);
            unnamed.Serializer.deserialize(request, param);
            String[] parts = request.deviceName == null ? new String[0] : request.deviceName.split("_");
            if (request.deviceAddress == null || !request.deviceAddress.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}")
                    || parts.length < 2 || !parts[1].equals(request.pin)) {
                throw new IllegalArgumentException("not a black box: " + request.deviceAddress);
            }
            boxes(server).put(request.deviceAddress, request.deviceName);
            BluetoothRegisterTask.RegisterResponse response = new BluetoothRegisterTask.RegisterResponse();
            response.status = 1;
            return response;
        });
    }
}
