package dispatch;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import com.peltafen.sdriver.main.common.TripStatus;

import java.util.ArrayList;
import java.util.List;

import unnamed.DriverCancelMessage;
import unnamed.FlaggedText;
import unnamed.LabeledFlag;
import unnamed.MessageType;
import unnamed.RideRecord;
import unnamed.Serializer;
import unnamed.TripData;
import unnamed.UserAccount;

/**
 * The stand-in's answers for carrying the passenger: the company's taxi meter setting and fare table, and the trip's
 * end. The fare table of vehicle type 4 (the JSON formula form of {@code FareCalculator}): rounding to 1000, waiting
 * fee steps (3 s start, 120 s interval, 2 s tolerance), 12 000 opening fare for the first km, 15 000 per km up to
 * 30 km, 11 000 beyond; long-way steps from 30 km: 9 000 per km up to 60 km, 8 000 beyond. Slow traffic: 30 km/h,
 * 500 per minute; the way back is charged at (100 - 30) %. A trip's end (DONE) is answered with CONFIRM_DONE: done
 * for the driver selected on that trip, refused for any other trip. The driver's cancel reasons on the way to the
 * pickup come with the data sync; a cancel (DRIVER_CANCEL) from the selected driver is acknowledged, gives the trip
 * back and is confirmed by the operator (OPERATOR_CANCEL with the reason).
 */
public final class TripReplies {

    /** WayType.CLOCK_TWO_WAY: the taxi meter with long-way and back-way pricing from the fare table. */
    static final int PRICE_METHOD = 8;
    static final int KM_PER_HOUR = 30;
    static final int MONEY_PER_MINUTE = 500;
    static final int BACK_WAY_DISCOUNT = 30;

    /** The driver's cancel reasons on the way to the pickup: command id and name (synced as version 1). */
    static final Object[][] CANCEL_REASONS = {{201, "Passenger not at the pickup"}, {202, "Car broke down"}};
    static final int COMMAND_VERSION = 1;

    /** Per server: the ends the stand-in took, by trip id. */
    private static final Map<DispatchServer, Map<String, RideRecord>> ENDS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private TripReplies() {
    }

    /** Per server: the cancels the stand-in took, by trip id. */
    private static final Map<DispatchServer, Map<String, DriverCancelMessage>> CANCELS =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** The cancel reasons as synced commands: the going step, shown as a driver's cancel. */
    static List<TripData> cancelReasons() {
        List<TripData> commands = new ArrayList<>();
        for (Object[] reason : CANCEL_REASONS) {
            TripData command = new TripData();
            command.tripId = (Integer) reason[0];
            command.passengerName = (String) reason[1];
            command.statusId = TripStatus.GOING.getId();
            command.flags = (byte) TripData.Status2.GOING_CANCEL.code;
            command.seatCount = TripData.Role.DRIVER.value;
            command.zoneId = command.tripId;
            commands.add(command);
        }
        return commands;
    }

    /** The trip cancels this server took, by trip id. */
    public static Map<String, DriverCancelMessage> cancels(DispatchServer server) {
        return CANCELS.get(server);
    }

    /** The trip ends this server took, by trip id. */
    public static Map<String, RideRecord> ends(DispatchServer server) {
        return ENDS.get(server);
    }

    static void install(DispatchServer server) {
        DispatchData data = server.data;
        data.settings.put("METHOD_OF_CALC_PRICE", PRICE_METHOD);
        data.fareFormulas.put(4, "{\"BuocNhay\":{\"j\":1000,\"w\":1000},\"GioCho\":{\"f\":3,\"m\":120,\"n\":2},"
                + "\"Congthuc\":[{\"lv\":0,\"kf\":0,\"kt\":1000,\"p\":12000},"
                + "{\"lv\":1,\"kf\":1000,\"kt\":30000,\"p\":15000},{\"lv\":2,\"kf\":30000,\"kt\":1000000,\"p\":11000}],"
                + "\"CongthucTrogia\":[{\"lv\":1,\"kf\":30000,\"kt\":60000,\"p\":9000},"
                + "{\"lv\":2,\"kf\":60000,\"kt\":1000000,\"p\":8000}]}");

        Map<String, RideRecord> ends = new ConcurrentHashMap<>();
        ENDS.put(server, ends);
        server.onTcp(MessageType.DONE, (link, body) -> {
            RideRecord end = Serializer.deserialize(new RideRecord(), body);
            OfferReplies.Offer offer = OfferReplies.offers(server).get(String.valueOf(end.tripId));
            FlaggedText done = new FlaggedText();
            done.enabled = offer != null && offer.driver == link.driver && offer.selected;
            done.text = end.tripId;
            if (done.enabled) {
                ends.put(end.tripId, end);
            }
            link.send(MessageType.CONFIRM_DONE, done);
        });

        Map<String, DriverCancelMessage> cancels = new ConcurrentHashMap<>();
        CANCELS.put(server, cancels);
        server.onTcp(MessageType.DRIVER_CANCEL, (link, body) -> {
            DriverCancelMessage cancel = Serializer.deserialize(new DriverCancelMessage(null, 0, null), body);
            OfferReplies.Offer offer = OfferReplies.offers(server).get(String.valueOf(cancel.tripId));
            LabeledFlag ack = new LabeledFlag();
            ack.label = cancel.tripId;
            ack.enabled = offer != null && offer.driver == link.driver && offer.selected;
            link.send(MessageType.ACK_DRIVER_CANCEL, ack);
            if (ack.enabled) {
                // The trip goes back to the operator, who confirms the cancel to the driver.
                offer.selected = false;
                offer.accepted = false;
                cancels.put(cancel.tripId, cancel);
                UserAccount confirm = new UserAccount();
                confirm.token = cancel.tripId;
                confirm.password = cancel.reason;
                confirm.role = UserAccount.UserRole.OPERATOR;
                link.send(MessageType.OPERATOR_CANCEL, confirm);
            }
        });
    }
}
