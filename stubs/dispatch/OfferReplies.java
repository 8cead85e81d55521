package dispatch;

import com.google.android.gms.maps.model.LatLng;
import com.peltafen.parcelable.Address;
import com.peltafen.sdriver.main.common.TripStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AckConfirmTrip;
import unnamed.AlertMessage;
import unnamed.TripBooking;
import unnamed.CommandAck;
import unnamed.ConfirmTripPacket;
import unnamed.DriverCommandMessage;
import unnamed.DriverOutput;
import unnamed.LocationRecord;
import unnamed.MessageType;
import unnamed.ReceivedRecord;
import unnamed.Serializer;
import unnamed.TextMessage;
import unnamed.TripData;
import unnamed.VehicleStateUpdate;

/**
 * The stand-in's trip offers and what goes with them over TCP: a NEW_TRIP offer pushed to a logged-in driver, the
 * driver's confirm or refusal (CONFIRM_TRIP, answered with ACK_CONFIRM_TRIP: the offered driver who accepts in time
 * is selected; a refusal, a late or unknown trip is not), the ready/busy command (DRIVER_CMD, answered with ACK_DRIVER_CMD), and
 * pushes of around trips (AROUND_TRIP), operator text (FORWARD_TEXT) and SOS / traffic-jam alerts (ACK_ALERT_SOS).
 */
public final class OfferReplies {

    /** Pickup places of the offers and around trips: name, latitude, longitude. */
    static final Object[][] PLACES = {
            {"12 Hang Bai", 21.0227, 105.8520},
            {"Opera House", 21.0243, 105.8575},
            {"Long Bien Market", 21.0410, 105.8490},
            {"West Lake Gate", 21.0530, 105.8260},
    };
    /** Busy reasons the driver picks from on the wait screen: command id, name. */
    static final Object[][] BUSY_REASONS = {
            {101, "Having a meal"},
            {102, "Car maintenance"},
            {103, "End of shift"},
    };
    /** Version of the operation commands the data sync serves. */
    static final int COMMAND_VERSION = 1;
    /** Seconds a driver has to answer an offer. */
    static final int OFFER_SECONDS = 20;

    /** One offer made to one driver, and the driver's answer. */
    public static final class Offer {
        public final DispatchData.Driver driver;
        public final TripBooking trip;
        /** Null until answered; then whether the driver accepted, and the refusal reason (ConfirmTripPacket.Reason). */
        public volatile Boolean accepted;
        public volatile ConfirmTripPacket.Reason reason;
        public volatile boolean selected;

        Offer(DispatchData.Driver driver, TripBooking trip) {
            this.driver = driver;
            this.trip = trip;
        }
    }

    /** Per server: trip id to its offer; and each driver's ready state as last commanded. */
    private static final Map<DispatchServer, Map<String, Offer>> OFFERS = Collections.synchronizedMap(new WeakHashMap<>());

    private OfferReplies() {
    }

    static void install(DispatchServer server) {
        Map<String, Offer> offers = new ConcurrentHashMap<>();
        OFFERS.put(server, offers);

        server.onTcp(MessageType.CONFIRM_TRIP, (link, body) -> {
            ConfirmTripPacket confirm = Serializer.deserialize(
                    new ConfirmTripPacket.Builder().setReason(ConfirmTripPacket.Reason.NONE).build(), body);
            Offer offer = offers.get(String.valueOf(confirm.id));
            AckConfirmTrip ack = new AckConfirmTrip();
            ack.label = confirm.id;
            ack.statusCode = AckConfirmTrip.Status.NOT_SELECTED.ordinal();
            if (offer != null && offer.driver == link.driver) {
                if (!confirm.accepted) {
                    // A refusal (also after an accept, before the pickup) gives the trip back.
                    offer.accepted = false;
                    offer.reason = ConfirmTripPacket.Reason.values()[confirm.reason];
                    offer.selected = false;
                } else if (offer.accepted != Boolean.FALSE && !expired(offer)) {
                    // The driver who accepts an open offer in time is selected; a resend keeps it.
                    offer.accepted = true;
                    offer.selected = true;
                    ack.statusCode = AckConfirmTrip.Status.SELECTED.ordinal();
                }
            }
            link.send(MessageType.ACK_CONFIRM_TRIP, ack);
        });

        server.onTcp(MessageType.DRIVER_CMD, (link, body) -> {
            DriverCommandMessage command = Serializer.deserialize(new DriverCommandMessage(0, "", null), body);
            CommandAck ack = new CommandAck();
            ack.commandId = command.commandCode;
            ack.received = link.driver != null;
            link.send(MessageType.ACK_DRIVER_CMD, ack);
        });
    }

    /**
     * Puts the operation commands in a data sync reply when the phone holds an older version (its version is in
     * status): the busy reasons of the waiting step, shown to the driver's own list.
     */
    static void syncCommands(ReceivedRecord held, DriverOutput output) {
        output.commandVersion = COMMAND_VERSION;
        output.commands = new ArrayList<>();
        if (held.status >= COMMAND_VERSION) {
            return;
        }
        for (int i = 0; i < BUSY_REASONS.length; i++) {
            TripData command = new TripData(TripStatus.WAITING.getId());
            command.tripId = (Integer) BUSY_REASONS[i][0];
            command.passengerName = (String) BUSY_REASONS[i][1];
            command.flags = (byte) TripData.Status2.WAIT_READY_BUSY.code;
            command.seatCount = TripData.Role.DRIVER.value;
            command.zoneId = i;
            output.commands.add(command);
        }
    }

    private static boolean expired(Offer offer) {
        return System.currentTimeMillis() / 1000 > offer.trip.createdTime + offer.trip.timeoutSeconds;
    }

    /** The offers made on this server, by trip id. */
    public static Map<String, Offer> offers(DispatchServer server) {
        return OFFERS.get(server);
    }

    /**
     * Offers the driver a trip from the n-th pickup place to the company's first landmark, with its distance from
     * the driver's last reported position, and sends it as NEW_TRIP on the driver's link.
     */
    public static Offer offer(DispatchServer server, DispatchData.Driver driver, int place) throws IOException {
        Object[] from = PLACES[place % PLACES.length];
        TripBooking trip = new TripBooking();
        trip.tripId = UUID.randomUUID().toString();
        trip.fromAddress = new Address(new LatLng((Double) from[1], (Double) from[2]));
        trip.fromAddress.address = (String) from[0];
        Map.Entry<String, double[]> landmark = server.data.landmarks.entrySet().iterator().next();
        trip.toAddress = new Address(new LatLng(landmark.getValue()[0], landmark.getValue()[1]));
        trip.toAddress.address = landmark.getKey();
        trip.phone = "0912" + String.format("%06d", Math.abs(trip.tripId.hashCode()) % 1000000);
        trip.role = TripBooking.TripRole.USER;
        trip.displayMode = TripBooking.TripOfferDisplayMode.ADDRESS_DISTANCE;
        LatLng at = lastPosition(server, driver);
        trip.distance = at == null ? 0 : (float) ManualTripReplies.metres(at, trip.fromAddress.location);
        trip.createdTime = System.currentTimeMillis() / 1000;
        trip.timeoutSeconds = OFFER_SECONDS;
        trip.deadlineSeconds = OFFER_SECONDS;
        Offer offer = new Offer(driver, trip);
        offers(server).put(trip.tripId, offer);
        link(server, driver).send(MessageType.NEW_TRIP, trip);
        return offer;
    }

    /** Sends the driver's link the trips waiting around the driver: one AROUND_TRIP message per pickup place. */
    public static List<LocationRecord> aroundTrips(DispatchServer server, DispatchData.Driver driver) throws IOException {
        List<LocationRecord> sent = new ArrayList<>();
        for (Object[] place : PLACES) {
            LocationRecord record = new LocationRecord();
            record.location = new LatLng((Double) place[1], (Double) place[2]);
            record.title = (String) place[0];
            record.address = (String) place[0];
            record.timestamp = System.currentTimeMillis();
            record.note = "";
            link(server, driver).send(MessageType.AROUND_TRIP, record);
            sent.add(record);
        }
        return sent;
    }

    /** Sends the operator's text to the driver (FORWARD_TEXT from the server role). */
    public static void text(DispatchServer server, DispatchData.Driver driver, String text) throws IOException {
        TextMessage message = new TextMessage();
        Map<String, Object> json = new java.util.LinkedHashMap<>();
        json.put("UnitSource", TripBooking.TripRole.SERVER.ordinal());
        json.put("Msg", text);
        message.json = new com.google.gson.Gson().toJson(json);
        link(server, driver).send(MessageType.FORWARD_TEXT, message);
    }

    /** Sends an SOS or traffic-jam alert to the driver. */
    public static void alert(DispatchServer server, DispatchData.Driver driver, AlertMessage.AlertType type,
            String text) throws IOException {
        AlertMessage alert = new AlertMessage();
        alert.alertType = type;
        alert.message = text;
        link(server, driver).send(MessageType.ACK_ALERT_SOS, alert);
    }

    private static DispatchServer.Link link(DispatchServer server, DispatchData.Driver driver) throws IOException {
        DispatchServer.Link link = server.linkOf(driver);
        if (link == null) {
            throw new IOException(driver.user + " is not logged in");
        }
        return link;
    }

    /** The position in the driver's last state update, or null before one. */
    static LatLng lastPosition(DispatchServer server, DispatchData.Driver driver) {
        LatLng at = null;
        for (DispatchServer.Received r : server.received) {
            if (r.type == MessageType.UPDATE_STATE) {
                LatLng location = Serializer.deserialize(new VehicleStateUpdate(), r.body).location;
                if (location != null && (location.latitude != 0 || location.longitude != 0)) {
                    at = location;
                }
            }
        }
        return at;
    }
}
