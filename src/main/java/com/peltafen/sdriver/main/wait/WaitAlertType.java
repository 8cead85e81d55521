package com.peltafen.sdriver.main.wait;

import com.peltafen.widget.alert.AlertItem;

/**
 * Used as AlertItem priority; ordinals follow declaration order and WaitAlertHandler compares
 * them, so add values at the end rather than reordering.
 */
public enum WaitAlertType implements AlertItem.Priority {

    NONE,

    // Chuyến đang bị khoá
    LOCK_TRIP,

    // Trạng thái kết nối hộp đen
    BB_CONNECT_STATE,

    BB_HAS_USER,

    // Kết nối đồng hồ
    CLOCK_CONNECTION,

    // Chế độ định vị
    LOCATION_MODE_PRIORITY,

    FAR_VEHICLE_PRIORITY,

    // Chế độ tiết kiệm pin
    POWER_SAVE_MODE,

    // Mạng dữ liệu
    NETWORK_TYPE,

    // Chế độ thông báo
    DISABLE_NOTIFY,

    // Chế độ không làm phiền
    DO_NOT_DISTURB,

    REQUIRE_JOIN_NODE,

    // Phát hiện fake gps
    FAKE_GPS,

    // Âm lượng thấp
    LOW_SOUND
}
