package dispatch;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.maps.model.LatLng;

import unnamed.AcronymEntry;
import unnamed.CommandData;
import unnamed.ConfigValue;
import unnamed.DriverOutput;
import unnamed.FareCalculator;
import unnamed.Flag;
import unnamed.LoginPacket;
import unnamed.LoginResponse;
import unnamed.MessageType;
import unnamed.ReceivedRecord;
import unnamed.RegisterByImeiTask;
import unnamed.RegisterSender;
import unnamed.ReloginMessage;
import unnamed.ReloginPacket;
import unnamed.StatusMessage;
import unnamed.Stop;
import unnamed.VehicleInfo;

/**
 * The dispatch-server stand-in's answers: registration by key and restore by phone over HTTP,
 * and login, keep-alive, relogin and logout over TCP, each checked against {@link DispatchData}.
 */
final class DispatchReplies {

    /** ReloginModel.flag for a driver who is online and waiting (TripStatus.WAITING). */
    static final byte WAITING = 1;
    private static final SecureRandom RANDOM = new SecureRandom();

    private DispatchReplies() {
    }

    static void install(DispatchServer server) {
        DispatchData data = server.data;
        ManualTripReplies.install(server);
        TripReplies.install(server);
        MapReplies.install(server);
        HeatMapReplies.install(server);
        BlackBoxReplies.install(server);
        DriverScreensReplies.install(server);

        server.onApi("DriverRegister", param -> {
            RegisterSender sender = new RegisterSender(null);
            RegisterSender.RegisterRequest request = sender.new RegisterRequest();
            unnamed.Serializer.deserialize(request, param);
            RegisterSender.RegisterResponse response = sender.new RegisterResponse();
            response.success = data.registrationKeys.contains(request.deviceId);
            response.tag = request.deviceId;
            if (response.success) {
                response.code = data.company.id;
                response.operator = data.company.name;
                response.token = "token-" + request.imei;
                data.registeredPhones.put(request.imei, data.drivers.get(0));
            } else {
                response.message = "Unknown registration key";
            }
            return response;
        });

        server.onApi("GetRegisterByIMEI", param -> {
            RegisterByImeiTask task = new RegisterByImeiTask(null);
            RegisterByImeiTask.RegisterRequest request = task.new RegisterRequest();
            unnamed.Serializer.deserialize(request, param);
            RegisterByImeiTask.RegisterResponse response = task.new RegisterResponse();
            DispatchData.Driver driver = data.registeredPhones.get(request.sessionId);
            response.success = driver != null;
            if (driver != null) {
                response.imei = request.sessionId;
                response.phone = data.company.phone;
                response.plateNumber = driver.plate;
                response.driverId = driver.driverId;
                response.token = "token-" + request.sessionId;
            }
            return response;
        });

        server.onApi("DriverSync", param -> {
            // The phone sends the versions it holds: settings in flags, vehicle types in priority.
            ReceivedRecord held = unnamed.Serializer.deserialize(new ReceivedRecord(), param);
            DriverOutput output = new DriverOutput();
            output.settingVersion = data.settingVersion;
            output.advertisementVersion = AdvertReplies.VERSION;
            output.settings = new ArrayList<>();
            output.vehicleTypeVersion = data.vehicleTypeVersion;
            output.vehicleTypes = new ArrayList<>();
            if (held.priority < data.vehicleTypeVersion) {
                for (Map.Entry<Integer, String> type : data.vehicleTypes.entrySet()) {
                    VehicleInfo vehicle = new VehicleInfo(type.getKey());
                    vehicle.seatLabel = type.getValue();
                    output.vehicleTypes.add(vehicle);
                }
            }
            // Fare tables: the phone's quotation version is in duration.
            output.quotationVersion = data.quotationVersion;
            output.quotations = new ArrayList<>();
            if (held.duration < data.quotationVersion) {
                for (Map.Entry<Integer, String> fare : data.fareFormulas.entrySet()) {
                    FareCalculator table = new FareCalculator();
                    table.pricingType = fare.getKey();
                    table.pricingVersion = data.quotationVersion;
                    // The vehicle types the table applies to (QuotationTable.findByVehicleTypeId).
                    table.zoneIds = new ArrayList<>();
                    table.zoneIds.add(fare.getKey());
                    table.formulaJson = fare.getValue();
                    table.discountPercent = TripReplies.BACK_WAY_DISCOUNT;
                    table.kmPerHour = TripReplies.KM_PER_HOUR;
                    table.moneyPerMinute = TripReplies.MONEY_PER_MINUTE;
                    output.quotations.add(table);
                }
            }
            // Landmarks (version in type).
            output.landmarkVersion = data.landmarkVersion;
            output.landmarks = new ArrayList<>();
            if (held.type < data.landmarkVersion) {
                int id = 0;
                for (Map.Entry<String, double[]> place : data.landmarks.entrySet()) {
                    Stop stop = new Stop();
                    stop.id = ++id;
                    stop.name = place.getKey();
                    stop.address = place.getKey();
                    stop.location = new LatLng(place.getValue()[0], place.getValue()[1]);
                    output.landmarks.add(stop);
                }
            }
            // Acronyms (version in distance) and additional fee types (version in delay).
            output.acronymVersion = data.acronymVersion;
            output.acronyms = new ArrayList<>();
            if (held.distance < data.acronymVersion) {
                for (Map.Entry<String, String> acronym : data.acronyms.entrySet()) {
                    AcronymEntry entry = new AcronymEntry();
                    entry.shortWord = acronym.getKey();
                    entry.fullWord = acronym.getValue();
                    output.acronyms.add(entry);
                }
            }
            output.additionalFeeTypeVersion = data.feeTypeVersion;
            output.additionalFeeTypes = new ArrayList<>();
            if (held.delay < data.feeTypeVersion) {
                for (Map.Entry<Integer, String> feeType : data.feeTypes.entrySet()) {
                    StatusMessage type = new StatusMessage();
                    type.code = feeType.getKey();
                    type.message = feeType.getValue();
                    output.additionalFeeTypes.add(type);
                }
            }
            // Operation commands (busy reasons and cancel reasons; the phone's command version is in status).
            OfferReplies.syncCommands(held, output);
            if (held.status < TripReplies.COMMAND_VERSION) {
                output.commands.addAll(TripReplies.cancelReasons());
            }
            for (Map.Entry<String, Object> entry : held.flags < data.settingVersion
                    ? data.settings.entrySet() : new HashMap<String, Object>().entrySet()) {
                Object value = entry.getValue();
                ConfigValue.DataType type = value instanceof Boolean ? ConfigValue.DataType.BOOLEAN
                        : value instanceof Integer ? ConfigValue.DataType.INT : ConfigValue.DataType.STRING;
                output.settings.add(new ConfigValue(entry.getKey(), String.valueOf(value), type));
            }
            return output;
        });

        server.onTcp(MessageType.DRIVER_LOGIN, (link, body) -> {
            LoginPacket login = unnamed.Serializer.deserialize(new LoginPacket(), body);
            DispatchData.Driver driver = data.driver(login.deviceName);
            LoginResponse response = new LoginResponse();
            if (driver == null) {
                response.result = LoginResponse.LoginResult.WRONG_USERNAME;
            } else if (!DriverScreensReplies.password(server, driver).equals(login.deviceId)) {
                response.result = LoginResponse.LoginResult.WRONG_PASSWORD;
            } else if (!driver.plate.equalsIgnoreCase(login.deviceModel)) {
                response.result = LoginResponse.LoginResult.WRONG_VEHICLE_PLATE;
            } else {
                link.driver = driver;
                link.sessionKey = newSessionKey();
                response.result = LoginResponse.LoginResult.SUCCESS;
                response.username = driver.name;
                // The driver code the wait screen's card shows (User.applyLogin).
                response.nickname = String.valueOf(driver.driverId);
                response.token = "token-" + driver.user;
                response.sessionKey = link.sessionKey;
                response.checksumSessionKey = sum(link.sessionKey);
                response.timestamp = System.currentTimeMillis() / 1000;
                response.expireTime = response.timestamp + 24 * 3600;
                response.userType = data.company.id;
                response.companyId = data.company.id;
                // The login reply's plate is the driver's avatar address (User.showAvatar).
                response.plate = AdvertReplies.avatarUrl(server, driver);
                // The login reply's version is the driver's vehicle type id (User.applyLogin).
                response.version = driver.vehicleType;
                response.sessionId = driver.driverId;
                response.message = DriverScreensReplies.options(driver);
            }
            link.send(MessageType.ACK_LOGIN, response);
        });

        server.onTcp(MessageType.UPDATE_STATE, (link, body) -> link.send(MessageType.ACK_UPDATE_STATE, new CommandData()));

        server.onTcp(MessageType.RELOGIN, (link, body) -> {
            ReloginMessage relogin = unnamed.Serializer.deserialize(new ReloginMessage(), body);
            ReloginPacket reply = new ReloginPacket();
            DispatchData.Driver driver = null;
            for (DispatchData.Driver d : data.drivers) {
                if (("token-" + d.user).equals(relogin.token)) {
                    driver = d;
                }
            }
            reply.hasSession = driver != null;
            if (driver != null) {
                link.driver = driver;
                link.sessionKey = newSessionKey();
                reply.sessionKey = link.sessionKey;
                // Present ReloginModel fields: flag (0), token (1), retryCount (8).
                reply.checksumSessionKey = 1 | 1 << 1 | 1 << 8;
                byte[] token = ("token-" + driver.user).getBytes(StandardCharsets.UTF_8);
                reply.lastPayload = ByteBuffer.allocate(1 + 2 + token.length + 4).order(ByteOrder.LITTLE_ENDIAN)
                        .put(WAITING).putShort((short) token.length).put(token).putInt(sum(link.sessionKey)).array();
            }
            link.send(MessageType.ACK_RELOGIN, reply);
        });

        server.onTcp(MessageType.DRIVER_LOGOUT, (link, body) -> {
            Flag flag = new Flag();
            flag.enabled = true;
            link.send(MessageType.ACK_LOGOUT, flag);
            link.driver = null;
        });
        AdvertReplies.install(server);
        OfferReplies.install(server);
    }

    static byte[] newSessionKey() {
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        return key;
    }

    static int sum(byte[] bytes) {
        int sum = 0;
        for (byte b : bytes) {
            sum += b & 0xFF;
        }
        return sum;
    }
}
