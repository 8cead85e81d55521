/*
 * Pricing source that feeds black-box status packets into the PriceCalculator base. accepts runs
 * the base check, stops when validateFactor fails, and logs a one-time warning once the packet's
 * speed field keeps differing from session.pendingCode. It then sets the time span and converts
 * the packet before applyPacket. matches instead sends a request whose callback resets paging
 * state and applies each returned packet with the same conversion.
 */
package unnamed;

import android.location.Location;

public class BlackBoxTracker extends PriceCalculator {
    /**
     * Set after the first mismatch warning and never cleared, so each tracker logs it at most
     * once.
     */
    private boolean priceErrorReported = false;
    protected int pageIndex;
    protected long lastTimestamp;
    protected int missedPings;

    public BlackBoxTracker(Prioritized activity) {
        super(activity);
    }

    private void createTripToBlackBox(StatusPacket ping) {
        LogUtils.logDebug(
                MiscUtil.newBuilder("createTripToBlackBox: tạo cuốc khi hộp đen chưa có cuốc: ")
                        .append(this.session.pendingCode).append(";ackPing.bookId = ").append(ping.speed).toString());
        AbstractRequest request = new BlackboxTripMessage(BlackboxTripMessage.BlackboxTripState.START);

        request.setListener(new StateListener(this));
        this.activity.sendRequest(request);
    }

    @Override
    public boolean accepts(StatusPacket status) {
        super.accepts(status);
        if (!validateFactor()) return false;
        if (!this.priceErrorReported && checkBookIdMismatch(this.session.pendingCode, status.speed)) {
            MiscUtil.logBuilderInt(
                    MiscUtil.newBuilder("CalcPriceOnBlackBox: Lỗi khi tính tiền từ hộp đen nhưng khác bookID mTrip.blackBoxBookId = ")
                            .append(this.session.pendingCode).append(";ackPing.bookId = "), status.speed);
            this.priceErrorReported = true;
        }

        super.setTimeSpan(status.timeMillis);
        status.duration = status.sequence;
        // Integer arithmetic: timestamp 5 with factor 2000 gives 5000 / 2000 = 2, the fraction
        // dropped; a zero factor would throw ArithmeticException.
        status.distance = status.timestamp * 1000 / this.factor;
        this.applyPacket(status);
        return true;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    /**
     * Reports a mismatch only once more than five consecutive pings carried another book id.
     */
    protected boolean checkBookIdMismatch(int expectedBookId, int actualBookId) {
        if (expectedBookId == actualBookId) {
            this.missedPings = 0;
        } else {
            // missedPings counts consecutive mismatches. The sixth returns true and leaves the
            // counter at 6; after that it is neither raised nor reported again until a matching id
            // resets it to 0.
            if (this.missedPings <= 5) {
                ++this.missedPings;
                if (this.missedPings > 5) {
                    return true;
                }
            }

            return false;
        }
        return false;
    }

    @Override
    public boolean isNearLocation(Location location) {
        return false;
    }

    @Override
    public boolean matches(Object data) {
        this.sendRequest(packet -> {
            lastTimestamp = 0L;
            pageIndex = 0;
            packet.duration = packet.sequence;
            packet.distance = packet.timestamp * 1000 / factor;
            applyPacket(packet);
            return true;
        });
        return true;
    }

    @Override
    public WayType getType() {
        return WayType.BLACKBOX;
    }

}
