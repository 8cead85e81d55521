/*
 * Validates odometer pulse packets and turns pulse differences into distances. processSignal
 * checks the pulse factor and count, then compares each packet with the last accepted one through
 * checkSignalDelta, which sums stop time and distance and rejects jumps faster than the configured
 * maximum. Packets rejected for speed are buffered, and the fourth triggers a re-check that adopts
 * the newest as baseline. Ten invalid packets drop the last signal, so the next valid one is
 * treated as a first signal again.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Bộ xử lý tín hiệu
 */
public class SignalProcessor {
    public static final int MS_PER_SECOND = 1000;

    /**
     * Loaded from preferences; isFactorValid reloads it while it is not positive.
     */
    protected int factor;// default factorXung
    /**
     * Stop time in ms summed over zero-pulse intervals, reset to 0 once it passes 60000.
     */
    protected long timeAccum;

    private SettingManager.CalcMoneyConfig velocityConfig;//Quá Tốc
    private StatusPacket lastSignal;
    private List<StatusPacket> history;
    private BaseTripController signalListener;

    /**
     * Running distance total, reset to 0 once it passes 50.
     */
    protected float speedSum;// Tính vận tốc khi có xung liên tục

    private int invalidCount;

    protected boolean hasSignalFlag;

    public SignalProcessor(BaseTripController signalListener, StatusPacket lastSignalRestored) {
        this.signalListener = signalListener;
        this.factor = AppPreferences.getFactorXung();
        LogUtils.logDebug("factorXung= " + this.factor);

        velocityConfig = getConfig();

        this.lastSignal = lastSignalRestored;
        if (this.lastSignal != null) {
            LogUtils.logDebug("CalcPriceBySignBlackBox lấy lại thời gian và xung = " + this.lastSignal.odometer + ";time = " + this.lastSignal.timeMillis);
        }
    }

    private void setSignal(StatusPacket signal) {
        this.lastSignal = signal;
        hasSignalFlag = true;
    }

    private void incrementInvalidCount() {
        invalidCount++;
        // The tenth failure drops lastSignal, so the next valid packet takes the first-signal path
        // and calls onFirstSignal again.
        if (invalidCount >= 10) {
            lastSignal = null;
            hasSignalFlag = false;
            invalidCount = 0;
        }
    }

    public SettingManager.CalcMoneyConfig getConfig() {
        // Falls back to a default config when settings hold none, so velocityConfig is set once
        // the constructor has run.
        if (velocityConfig == null) {
            velocityConfig = SettingManager.getCalcMoneyConfig();
            if (velocityConfig == null) {
                velocityConfig = new SettingManager.CalcMoneyConfig();
            }
        }
        return velocityConfig;
    }

    public StatusPacket getLastSignal() {
        return lastSignal;
    }

    public long getTimeAccum() {
        return timeAccum;
    }

    public Object reset() {
        lastSignal = null;
        hasSignalFlag = false;
        invalidCount = 0;
        return null;
    }

    public boolean hasSignal() {
        return hasSignalFlag;
    }

    /**
     * Kiểm tra hệ số xung
     */
    public boolean isFactorValid() {
        // Retries the preference only while factor is not positive, since scaleByFactor divides by
        // it.
        if (factor <= 0) {
            this.factor = AppPreferences.getFactorXung();
            if (factor <= 0) {
                LogUtils.logDebug("isValidateFactorXung factorXung <= 0: ");
                return false;
            }
        }
        return true;
    }

    public void clearLastSignal() {
        lastSignal = null;
    }

    public void setSpeedSum(float speedSum) {
        this.speedSum = speedSum;
    }

    private void addToHistory(StatusPacket sign) {
        if (history == null) {
            history = new ArrayList<>(3);
        }
        history.add(sign);
        // On the fourth buffered packet, consecutive pairs are re-checked without buffering, which
        // can add to timeAccum and speedSum and count more invalids; the buffer is then cleared
        // and the newest packet becomes the baseline.
        if (history.size() > 3) {
            LogUtils.logDebug("isCorrectlySignalByVelocity > 3 size = " + history.size());

            for (int i = 0; i < history.size() - 1; i++) {
                checkSignalDelta(history.get(i), history.get(i + 1), false);
            }
            history.clear();
            lastSignal = sign;
            hasSignalFlag = true;
        }

    }

    public float getSpeedSum() {
        return speedSum;
    }

    /**
     * Phát hiện tín hiệu nhảy xung.
     *
     * @param ackPing tín hiệu đang check.
     * @return True là hợp lệ còn ngược lại thì false.
     */
    public synchronized boolean processSignal(StatusPacket ackPing) {
        if (!isFactorValid()) {
            incrementInvalidCount();
            return false;
        }

        if (ackPing.odometer <= 0) {
            incrementInvalidCount();
            LogUtils.logDebug("processXung: validSignNumber = " + invalidCount + ";ackPing.bbSign = " + ackPing.odometer);
            return false;
        }

        // The first packet after start or reset becomes the baseline without any delta check.
        if (lastSignal == null) {
            lastSignal = ackPing;
            hasSignalFlag = true;
            signalListener.onFirstSignal();
            return true;
        }

        // On failure lastSignal stays, so the next packet is measured from the same baseline over
        // a longer gap.
        if (!checkSignalDelta(lastSignal, ackPing, true)) {
            return false;
        }

        lastSignal = ackPing;
        hasSignalFlag = true;

        invalidCount = 0;

        return true;
    }

    private boolean checkSignalDelta(StatusPacket pre, StatusPacket next, boolean addHistory) {
        long deltaTime = next.timeMillis - pre.timeMillis;
        // Packets less than 1000 ms after the baseline fail, so every accepted delta spans at
        // least a second.
        if (deltaTime < MS_PER_SECOND) {
            LogUtils.logDebug("processXung Thời gian nhỏ hơn 1s: " + deltaTime);
            return false;
        }

        float deltaXung = next.odometer - pre.odometer;
        // A falling count is treated as a counter reset and passes without touching the totals.
        if (deltaXung < 0) {
            //bỏ qua trường hợp reset xung
            MiscUtil.logBuilderInt(MiscUtil.newBuilder("processXung deltaXung < 0: ").append("next.bbSign = ").append(next.odometer).append(";")
                    .append("pre.bbSign = "), pre.odometer);
            return true;
        }
        // Zero pulses means stopped; e.g. stop time summed to 61000 ms passes 60000 and restarts
        // at 0.
        if (deltaXung == 0) {
            //thời gian dừng
            timeAccum += deltaTime;
            if (timeAccum > 60 * MS_PER_SECOND) {
                timeAccum = 0;
            }
            next.duration = FareCalculator.toSeconds(deltaTime);
            return true;
        }

        float distance = scaleByFactor(deltaXung);

        if (!isValidVelocity(distance, deltaTime)) {//tốc độ không hợp lệ
            if (addHistory) {
                addToHistory(next);
            }
            return false;
        }

        // The packet stores the distance truncated to int while speedSum keeps the fraction.
        next.distance = (int) distance;
        // Cộng khoảng cách
        speedSum += distance;
        if (speedSum > 50) {
            speedSum = 0;
        }
        return true;
    }

    /**
     * Kiểm tra vận tốc
     */
    private boolean isValidVelocity(float distance, long deltaTime) {
        // Distance per second, e.g. 250 over 5000 ms is 50; reaching maxAllowVelocity fails and
        // counts as invalid.
        float velocity = distance / ((float) deltaTime / (float) MS_PER_SECOND);
        if (velocity >= velocityConfig.maxAllowVelocity) {
            LogUtils.logDebug("isCorrectlySignalByVelocity 1 distance: " + distance + "; maxAllowVelocity: " + velocityConfig.maxAllowVelocity + "; V = " + velocity + ";deltaTime = " + deltaTime);
            incrementInvalidCount();

            return false;
        }
        return true;
    }

    /**
     * Converts a pulse count into a distance using the pulse factor.
     * Subclasses can override to perform other scaling.
     */
    protected float scaleByFactor(float deltaXung) {
        // Scales 1000 times the pulse delta by factor, e.g. 500 pulses with factor 2000 gives 250.
        return (MS_PER_SECOND * deltaXung) / (float) factor;
    }
}
