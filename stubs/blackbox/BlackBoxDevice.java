package blackbox;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AbstractRequest;
import unnamed.AckMessage;
import unnamed.AckStartMessage;
import unnamed.BlackboxTripMessage;
import unnamed.ConfirmEventCommand;
import unnamed.DriverInfo;
import unnamed.EncodedDateTime;
import unnamed.InfoMessage;
import unnamed.BlackBoxFrame;
import unnamed.BlackBoxMessageType;
import unnamed.PacketBuffer;
import unnamed.PingMessage;
import unnamed.StartCommand;
import unnamed.StatusPacket;
import unnamed.TripStateConfirmCommand;
import unnamed.TripStateEvent;
import unnamed.TypeSerializer;

/**
 * A stand-in for the taxi-meter black box, the Bluetooth LE device ("BGM" or "NRF" module) that the app's black
 * box service talks to; not a box, only what the app needs of one, built on Robolectric's Bluetooth shadows.
 * {@link #install()} makes it a remote device of the default adapter (name, LE type) that answers
 * {@code connectGatt}: it offers the module's GATT table (BGM: service 4880c12c…, one characteristic fec26ec4… for
 * writes and notifications; NRF: the Nordic UART service 6e400001…, RX 6e400002… for writes, TX 6e400003… for
 * notifications; each notifying one with its 0x2902 descriptor), connects, and reads what the app writes. Robolectric keeps
 * only the last write, so the box puts its own callback in front of the app's and takes each written chunk in
 * {@code onCharacteristicWrite}, then passes every callback on to the app.
 * <p>
 * It joins the chunks into frames (the frame class is the app's {@link BlackBoxFrame}: its header, 22 + payload
 * length bytes, the checksum byte), checks each frame (header, length, checksum, a type the app may send, the
 * payload filling that request's fields exactly), keeps it in {@link #received} and refusals in
 * {@link #errors}, and answers in 20-byte notifications once the app has switched notifications on:
 * START_WORK → ACK_START (result by the company code, its own plate, driver, pulse factor, clock), PING →
 * ACK_PING (its status: position, speed, pulses, flags), INFO → ACK_INFO. On request it sends EVENT_INFO and
 * EVENT_STATE_TRIP and checks the confirms that come back. Its meter turns pulses into metres with its pulse factor
 * and prices them with its tariff. Replies run on the box's own thread, as a device's would.
 */
public class BlackBoxDevice {

    public static final UUID SERVICE = UUID.fromString("4880c12c-fdcb-4077-8920-a450d7f9b907");
    public static final UUID DATA = UUID.fromString("fec26ec4-6d71-4442-9f81-55bc21d658d6");
    /** The Nordic UART service of an "NRF" module: the app writes to RX, the box notifies on TX. */
    public static final UUID UART_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UART_RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UART_TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** A notification carries at most 20 bytes (the default ATT MTU of 23 less its 3-byte header). */
    public static final int NOTIFY_SIZE = 20;

    public final String address;
    public final String name;
    /** The module, from the name's fourth "_" part as the app reads it: 1 is NRF (UART service), else BGM. */
    public final boolean uart;
    /** The box's own setting: the company code it works for, the vehicle's plate, driver, licence. */
    public String xnCode;
    public String plate;
    public String driverName = "Driver";
    public String licence = "B2-000001";
    public int pulseFactor = 2540;
    public boolean clockConnected = true;
    public byte clockVendor = 0;
    /** Its status sent in ACK_PING: position, speed in km/h, pulses counted, status bits. */
    public volatile LatLng position = new LatLng(21.0285, 105.8542);
    public volatile int speedKmh;
    public volatile int pulses;
    public volatile int statusFlags;
    /** The trip the meter runs (0: none), sent in ACK_PING's speed field, with its distance, fare and minutes. */
    public volatile short tripId;
    private volatile int tripMetres;
    private volatile int tripFare;
    private volatile int tripMinutes;
    /** The meter's tariff, set as the company's: the opening fare for the first metres, then a price per km, rounded up. */
    public int openingFare = 12000;
    public int openingMetres = 1000;
    public int farePerKm = 15000;
    public int fareStep = 1000;
    /** False: the box stays silent (a box that lost power or is out of range, with the link still up). */
    public volatile boolean answering = true;

    public final List<BlackBoxFrame<Object>> received = new CopyOnWriteArrayList<>();
    public final List<String> errors = new CopyOnWriteArrayList<>();
    public volatile boolean notifying;
    public volatile boolean started;

    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> new Thread(r, "black box"));
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private final TypeSerializer serializer = new TypeSerializer();
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifier;
    private int sequence;
    /** Trip states sent and not yet confirmed, oldest first. */
    private final Queue<Byte> unconfirmed = new ConcurrentLinkedQueue<>();

    public BlackBoxDevice(String address, String name, String xnCode, String plate) {
        this.address = address;
        this.name = name;
        String[] parts = name.split("_");
        this.uart = parts.length > 3 && "1".equals(parts[3]);
        this.xnCode = xnCode;
        this.plate = plate;
    }

    /** Makes the box a device of the default adapter (switched on) that answers the app's GATT connection. */
    public BluetoothDevice install() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
        return device;
    }

    /** The box is seen by a search: a classic discovery result (ACTION_FOUND), as the stack would broadcast it. */
    public void advertise(Context context) {
        Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
        found.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        found.putExtra(BluetoothDevice.EXTRA_NAME, name);
        context.sendBroadcast(found);
    }

    private void onNewGatt(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        UUID serviceUuid = uart ? UART_SERVICE : SERVICE;
        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic data = characteristic(uart ? UART_TX : DATA);
        service.addCharacteristic(data);
        if (uart) {
            service.addCharacteristic(new BluetoothGattCharacteristic(UART_RX,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(data);
        // Notifications go out through a twin of the characteristic, so the app's writes and the box's
        // notifications never share one value.
        notifier = characteristic(data.getUuid());
        new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY).addCharacteristic(notifier);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Link());
        thread.execute(this::connect);
    }

    private BluetoothGattCharacteristic characteristic(UUID uuid) {
        int write = uart ? 0 : BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(uuid,
                write | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        data.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
        return data;
    }

    /** The box accepts the connection (again, after a lost link). */
    public void connect() {
        shadowOf(gatt).notifyConnection(address);
    }

    /** The link drops, as when the box goes out of range: the app sees STATE_DISCONNECTED. */
    public void dropLink() {
        notifying = false;
        started = false;
        thread.execute(() -> shadowOf(gatt).notifyDisconnection(address));
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** The frames of one type the box has received, in order. */
    public List<BlackBoxFrame<Object>> received(BlackBoxMessageType type) {
        List<BlackBoxFrame<Object>> list = new ArrayList<>();
        for (BlackBoxFrame<Object> frame : received) {
            if (frame.type == type) {
                list.add(frame);
            }
        }
        return list;
    }

    /** EVENT_INFO: the driver's card at the box (an empty trip code asks the app to log the driver out). */
    public void sendEventInfo(String tripCode, String driverCode, String note) {
        DriverInfo info = new DriverInfo();
        info.tripCode = tripCode;
        info.driverCode = driverCode;
        info.note = note;
        send(BlackBoxMessageType.EVENT_INFO, info);
    }

    /**
     * EVENT_STATE_TRIP: the meter switched on (1), stopped (2), off (3) or stopped again (4), with the trip's
     * distance in metres from the pulses counted since it started (pulses × 1000 / pulse factor), the fare
     * its tariff gives that distance (in the field the app reads as the meter's price), its duration in
     * minutes, its start and end times and places, and the trip id the box gave it.
     */
    public void sendTripState(int stateCode, int tripPulses, int minutes, short tripId) {
        TripStateEvent event = new TripStateEvent();
        event.active = true;
        event.stateCode = (byte) stateCode;
        long now = System.currentTimeMillis();
        event.startPoint = new EncodedDateTime(now - minutes * 60000L);
        event.startLocation = position;
        event.endPoint = new EncodedDateTime(now);
        event.endLocation = position;
        event.distance = (int) (tripPulses * 1000L / pulseFactor);
        event.duration = minutes;
        event.speed = fare(event.distance);
        event.reserved = tripId;
        unconfirmed.add(event.stateCode);
        // The meter's state shows in the status: mode 1 (moving, with a guest) and the trip id while it runs.
        boolean running = stateCode == 1 || stateCode == 2 || stateCode == 4;
        statusFlags = (statusFlags & ~3) | (running ? 1 : 0);
        this.tripId = running ? tripId : 0;
        tripMetres = running ? event.distance : 0;
        tripFare = running ? event.speed : 0;
        tripMinutes = running ? minutes : 0;
        send(BlackBoxMessageType.EVENT_STATE_TRIP, event);
    }

    /** The tariff's fare for a distance in metres. */
    private int fare(int metres) {
        long beyond = Math.max(0, metres - openingMetres) * (long) farePerKm / 1000;
        return openingFare + (int) ((beyond + fareStep - 1) / fareStep * fareStep);
    }

    private void send(BlackBoxMessageType type, Object payload) {
        thread.execute(() -> {
            if (!notifying) {
                errors.add(type + " not sent: the app has not switched notifications on");
                return;
            }
            BlackBoxFrame<Object> frame = new BlackBoxFrame<>();
            frame.type = type;
            frame.payload = payload;
            byte[] bytes = frame.toBytes();
            for (int start = 0; start < bytes.length; start += NOTIFY_SIZE) {
                notifier.setValue(Arrays.copyOfRange(bytes, start, Math.min(bytes.length, start + NOTIFY_SIZE)));
                app.onCharacteristicChanged(gatt, notifier);
            }
        });
    }

    /** Reads the chunks written to the box into frames and answers each one. */
    private synchronized void onWrite(byte[] chunk) {
        incoming.write(chunk, 0, chunk.length);
        while (true) {
            byte[] bytes = incoming.toByteArray();
            int header = BlackBoxFrame.HEADER.length;
            if (bytes.length < header) {
                return;
            }
            if (!Arrays.equals(Arrays.copyOf(bytes, header), BlackBoxFrame.HEADER)) {
                errors.add("bytes without a frame header: " + Arrays.toString(bytes));
                incoming.reset();
                return;
            }
            if (bytes.length < 22) {
                return;
            }
            int length = PacketBuffer.wrap(Arrays.copyOfRange(bytes, 17, 21)).readInt();
            if (length < 0 || bytes.length < 22 + length) {
                return;
            }
            byte[] frame = Arrays.copyOf(bytes, 22 + length);
            incoming.reset();
            incoming.write(bytes, frame.length, bytes.length - frame.length);
            int sum = 0;
            for (int i = 0; i < frame.length - 1; i++) {
                sum += frame[i] & 0xFF;
            }
            if ((sum & 0xFF) != (frame[frame.length - 1] & 0xFF)) {
                errors.add("checksum error in a frame of " + frame.length + " bytes");
                continue;
            }
            BlackBoxFrame<Object> message = BlackBoxFrame.parse(frame);
            message.payload = request(message.type, Arrays.copyOfRange(frame, 21, 21 + length));
            if (message.payload == null) {
                errors.add("not a request the box takes: type " + message.type + ", " + length + " payload bytes");
                continue;
            }
            received.add(message);
            answer(message);
        }
    }

    /** The request that the payload fills exactly, or null. */
    private Object request(BlackBoxMessageType type, byte[] payload) {
        AbstractRequest request;
        switch (type) {
            case START_WORK: request = new StartCommand(null); break;
            case PING: request = new PingMessage(); break;
            case INFO: request = new InfoMessage(); break;
            case CONFIRM_EVENT: request = new ConfirmEventCommand(); break;
            case CONFIRM_EVENT_TRIP: request = new TripStateConfirmCommand((byte) 0); break;
            case BLACKBOX_TRIP: request = new BlackboxTripMessage(null); break;
            default: return null;
        }
        byte[] empty = serializer.serializeToBytes(request);
        if (payload.length == 0 && empty.length == 0) {
            return request;
        }
        serializer.populateFields(request, PacketBuffer.wrap(payload));
        return Arrays.equals(serializer.serializeToBytes(request), payload) ? request : null;
    }

    private void answer(BlackBoxFrame<Object> message) {
        if (!answering) {
            return;
        }
        switch (message.type) {
            case START_WORK:
                AckStartMessage ack = new AckStartMessage();
                boolean company = xnCode.equals(((StartCommand) message.payload).xnCode);
                ack.result = company ? AckStartMessage.Result.CORRECTLY_XNCODE : AckStartMessage.Result.UNKNOWN;
                ack.username = xnCode;
                ack.password = plate;
                ack.deviceId = driverName;
                ack.token = licence;
                ack.count = pulseFactor;
                ack.enabled = clockConnected;
                ack.flags = clockVendor;
                started = company;
                send(BlackBoxMessageType.ACK_START, ack);
                break;
            case PING:
                if (started) {
                    send(BlackBoxMessageType.ACK_PING, status());
                } else {
                    errors.add("PING before a START_WORK the box accepted");
                }
                break;
            case INFO:
                AckMessage info = new AckMessage();
                info.flags = statusFlags;
                info.originPosition = position;
                info.destinationPosition = position;
                info.sequence = ++sequence;
                info.counter = pulses;
                send(BlackBoxMessageType.ACK_INFO, info);
                break;
            case CONFIRM_EVENT_TRIP:
                byte code = ((TripStateConfirmCommand) message.payload).stateCode;
                Byte sent = unconfirmed.poll();
                if (sent == null || code != sent) {
                    errors.add("trip state " + code + " confirmed, " + sent + " sent");
                }
                break;
            default:
                break;
        }
    }

    private StatusPacket status() {
        StatusPacket status = new StatusPacket();
        status.location = position;
        status.fixQuality = (byte) speedKmh;
        status.satellites = 9;
        status.flags = statusFlags;
        status.odometer = pulses;
        status.speed = tripId;
        status.altitude = tripMetres;
        status.accuracy = tripFare;
        status.heading = tripMinutes;
        status.timestamp = (int) (System.currentTimeMillis() / 1000);
        status.sequence = ++sequence;
        return status;
    }

    /** The box's side of the link: takes the app's writes, then passes every callback on to the app. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState != BluetoothProfile.STATE_CONNECTED) {
                notifying = false;
                started = false;
            }
            // Robolectric calls back inside connect() and disconnect(); a stack calls back later, on its thread.
            thread.execute(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (CCCD.equals(descriptor.getUuid())) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if ((uart ? UART_RX : DATA).equals(characteristic.getUuid())) {
                byte[] chunk = characteristic.getValue().clone();
                thread.execute(() -> onWrite(chunk));
            } else {
                errors.add("write to an unknown characteristic " + characteristic.getUuid());
            }
            app.onCharacteristicWrite(g, characteristic, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }
    }

    /** Ends the box's thread. */
    public void close() {
        thread.shutdownNow();
    }
}
