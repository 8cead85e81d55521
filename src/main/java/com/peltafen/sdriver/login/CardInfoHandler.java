/*
 * Holds the driver card info used for login. The constructor rebuilds it from the RF id stored in
 * SessionStore plus the account's card code. handleCardEvent replaces it with a card read from a
 * black-box frame and starts login when that card is valid. releaseCard writes the held driver
 * code back to SessionStore.
 */
package com.peltafen.sdriver.login;

import unnamed.BlackBoxFrame;
import unnamed.BlackBoxMessageType;
import unnamed.DriverInfo;
import unnamed.SessionStore;
import unnamed.Toaster;
import unnamed.User;

public class CardInfoHandler {
    public LoginActivity activity;
    protected User config;
    protected DriverInfo cardInfo;

    public CardInfoHandler(LoginActivity activity) {
        this.activity = activity;
        this.config = activity.getUserAccount();
        // With an empty stored id, cardInfo stays null and releaseCard does nothing until a valid
        // card arrives.
        if (!SessionStore.getRfId().isEmpty()) {
            this.cardInfo = new DriverInfo();
            DriverInfo driverInfo = this.cardInfo;
            driverInfo.driverCode = SessionStore.getRfId();
            this.cardInfo.note = this.config.cardCode;
        }
    }

    public void releaseCard() {
        if (this.cardInfo != null) {
            SessionStore.setRfId(this.cardInfo.driverCode);
        }
    }

    public void handleCardEvent(BlackBoxFrame<?> message) {
        if (message.type == BlackBoxMessageType.EVENT_INFO) {
            this.cardInfo = (DriverInfo) message.payload;
            // An invalid card is dropped, so a later releaseCard cannot store its code. Frames of
            // any other type are ignored.
            if (this.cardInfo.isValid()) {
                Toaster.show(this.activity, "Đã nhận thông tin thẻ");
                this.activity.startLogin();
                return;
            }
            this.cardInfo = null;
            Toaster.show(this.activity, "Lỗi: Nhận sai thông tin thẻ");
        }
    }
}
