package com.peltafen.sdriver.main.wait;

import com.peltafen.module.blackbox.BlackBoxPrefs;
import com.peltafen.sdriver.main.MainActivity;

import unnamed.AckMessage;
import unnamed.BlackBoxFrame;
import unnamed.MessageListener;
import unnamed.PingMessage;
import unnamed.RetryCounter;
import unnamed.SettingManager;

/**
 * Base for wait-screen handlers; routes black box messages to the abstract callbacks.
 */
public abstract class WaitStateHandler extends RetryCounter implements MessageListener {

    protected BlackBoxPrefs.BluetoothConfig bbState;
    protected MainActivity       activity;
    protected SettingManager.TripFlagsConfig settings;
    protected PingMessage         tripInfo;

    public WaitStateHandler(MainActivity activity) {
        this.activity = activity;
        // Settings and black box state are read once, here.
        settings = SettingManager.getBlackboxStatusConfig();
        bbState = BlackBoxPrefs.getBluetoothConfig(activity);
    }

    /**
     * Data callbacks are not used.
     */
    @Override
    public <T> void onData(T data) {

    }

    /**
     * Synchronized so messages from different threads are handled one at a time. Routing uses the
     * type's ordinal, so it depends on that enum's order; unknown types are ignored.
     */
    @Override
    public synchronized void onMessage(BlackBoxFrame message) {
        // Phân loại theo ordinal của loại tin
        switch (message.type.ordinal()) {
            case 2:        					onAckStart(message); break;
            case 4:    						onStatus(message); break;
            case 9:      					onTripState(message); break;
            // The ack handler receives the payload, not the message.
            case 6:        					onAck((AckMessage) message.getPayload()); break;
            case 7:   						onDriverInfo(message); break;
        }
    }

    /**
     * Xử lý tin ACK start từ BB
     *
     * @param message msg từ BB
     */
    public void onAckStart(BlackBoxFrame message) {

    }

    public boolean isSettingEnabled() {
        return settings.receiveTrip;
    }

    /**
     * Xử lý tin trạng thái từ BB
     *
     * @param message msg từ BB
     */
    public abstract void onStatus(BlackBoxFrame message);

    /**
     * Xử lý ACK
     *
     * @param ack AckMessage
     */
    public abstract void onAck(AckMessage ack);

    /**
     * Tạo PingMessage
     *
     * @param pingInterval chu kỳ ping
     */
    public abstract PingMessage createPingMessage(int pingInterval);

    /**
     * Xử lý sự kiện trạng thái chuyến
     *
     * @param message msg dữ liệu
     */
    public abstract void onTripState(BlackBoxFrame message);

    /**
     * Xử lý tin thông tin tài xế, đăng xuất khi không hợp lệ
     *
     * @param message msg dữ liệu
     */
    public abstract void onDriverInfo(BlackBoxFrame message);
}
