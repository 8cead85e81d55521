package com.peltafen.sdriver.login;

import unnamed.R;

/**
 * Why the driver left the main screen for the login screen (also the logout reason). On arrival,
 * the login screen shows the message carried in the transfer data, or else this reason's own
 * message; reasons without a message show nothing.
 */
public enum LeaveAccountType {
    START_APP(0),
    WORKED_OUT(0),
    DRIVER_LOGOUT(0),
    OPERATOR_LOGOUT(R.string.login_require_relogin),
    NOT_SESSION(R.string.login_lost_session),
    ENABLE_MOCK_LOCATION(R.string.login_error_require_disable_mock_location),
    LOGOUT_RUN_OFFLINE_MODE(0),
    ERROR_RELOGIN_RETRY(R.string.relogin_max_retry_alert),
    RELOGIN_TIMEOUT(R.string.relogin_max_retry_alert),
    NOT_NETWORK_IN_MAIN(R.string.no_network),
    NOT_START_RECEIVED_THREAD(R.string.login_require_relogin),
    ERROR_LOAD_QUOTATION(R.string.login_require_relogin),
    ERROR_LOAD_USER(R.string.login_require_relogin),
    ERROR_VEHICLE_TYPE(R.string.login_require_relogin),
    ERROR_INIT_MAIN_VIEW(R.string.login_require_relogin),
    ERROR_LOADED_FRAGMENT(R.string.login_require_relogin);

    private final int messageRes;

    LeaveAccountType(int messageRes) {
        this.messageRes = messageRes;
    }

    /** The login screen opens in the login state (a trip is stored or the account is inactive). */
    public void applyStart(LoginActivity activity, WorkedTranferData data) {
        showReason(activity, data);
    }

    /** The login screen opens in the working state (no stored trip, active account). */
    public void applyEnd(LoginActivity activity, WorkedTranferData data) {
        showReason(activity, data);
    }

    private void showReason(LoginActivity activity, WorkedTranferData data) {
        // On app start the login screen first syncs the reference data (vehicle types, fares, settings).
        if (this == START_APP) {
            activity.startSyncDialog();
        }
        // The transfer data's password field carries the message of a logout when one was given.
        if (data.password != null && !data.password.isEmpty()) {
            activity.showError(data.password);
        } else if (messageRes != 0) {
            activity.showError(Integer.valueOf(messageRes));
        }
    }
}
