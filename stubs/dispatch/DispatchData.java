package dispatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The dispatch-server stand-in's own small data: one company, its drivers with passwords and
 * vehicles, the registration keys and registered phones it knows, the settings, vehicle types, fare tables,
 * landmarks, acronyms and fee types the data sync hands out.
 */
public class DispatchData {

    /** One taxi company. */
    public static class Company {
        public int id = 7;
        public String name = "Demo Taxi";
        public String phone = "0900000000";
    }

    /** One driver account with its vehicle. */
    public static class Driver {
        public final String user;
        public final String password;
        public final String plate;
        public final String name;
        public final int driverId;
        /** The id of the vehicle type the driver's car is (one of vehicleTypes). */
        public int vehicleType = 4;

        public Driver(String user, String password, String plate, String name, int driverId) {
            this.user = user;
            this.password = password;
            this.plate = plate;
            this.name = name;
            this.driverId = driverId;
        }
    }

    public final Company company = new Company();
    public final List<Driver> drivers = new ArrayList<>();
    /** Registration keys a phone may register with. */
    public final List<String> registrationKeys = new ArrayList<>();
    /** Phones (device ids) already registered, for the restore by IMEI. */
    public final Map<String, Driver> registeredPhones = new HashMap<>();
    /** Settings handed out by the data sync: key to value, typed as the app's ConfigValue.DataType. */
    public final Map<String, Object> settings = new HashMap<>();
    /** The version of the synced settings; the sync sends them when the phone's version is older. */
    public int settingVersion = 1;
    /** Vehicle types handed out by the data sync: type id to its seat label. */
    public final Map<Integer, String> vehicleTypes = new HashMap<>();
    public int vehicleTypeVersion = 1;
    /**
     * The fare table of each vehicle type, in the app's JSON formula form: rounding step, waiting fee steps,
     * and the price levels (opening fare for the first km, then per-km prices).
     */
    public final Map<Integer, String> fareFormulas = new HashMap<>();
    /** The version of the fare tables; the sync sends them when the phone's version is older. */
    public int quotationVersion = 1;
    /** Acronyms the address input expands, short word to full words. */
    public final Map<String, String> acronyms = new HashMap<>();
    public int acronymVersion = 1;
    /** Kinds of additional fee a driver may add to a trip, id to name. */
    public final Map<Integer, String> feeTypes = new HashMap<>();
    public int feeTypeVersion = 1;
    /** Landmarks (named places) the phone keeps: name to latitude and longitude. */
    public final Map<String, double[]> landmarks = new HashMap<>();
    public int landmarkVersion = 1;

    /** The stand-in's default data: two drivers and one registration key. */
    public static DispatchData sample() {
        DispatchData data = new DispatchData();
        data.drivers.add(new Driver("driver01", "secret01", "29A12345", "Nguyen Van An", 101));
        data.drivers.add(new Driver("driver02", "secret02", "29A67890", "Tran Thi Binh", 102));
        data.registrationKeys.add("KEY-2026");
        data.settings.put("INVITE_NUMBER", 5);
        data.settings.put("ENABLE_WALLET", false);
        data.vehicleTypes.put(4, "4 seats");
        data.acronyms.put("stn", "station");
        data.landmarks.put("Central Station", new double[]{21.0245, 105.8412});
        data.acronyms.put("hosp", "hospital");
        data.feeTypes.put(1, "Toll");
        data.feeTypes.put(2, "Parking");
        data.fareFormulas.put(4, "{\"BuocNhay\":{\"j\":1000,\"w\":0},\"GioCho\":{\"f\":3,\"m\":120,\"n\":2},"
                + "\"Congthuc\":[{\"lv\":0,\"kf\":0,\"kt\":1000,\"p\":12000},"
                + "{\"lv\":1,\"kf\":1000,\"kt\":30000,\"p\":15000},{\"lv\":2,\"kf\":30000,\"kt\":0,\"p\":11000}]}");
        data.vehicleTypes.put(7, "7 seats");
        return data;
    }

    public Driver driver(String user) {
        for (Driver driver : drivers) {
            if (driver.user.equals(user)) {
                return driver;
            }
        }
        return null;
    }
}
