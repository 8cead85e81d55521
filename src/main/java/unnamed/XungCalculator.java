package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks successive status packets by time gap and implied speed, and converts odometer deltas
 * into scaled units using factorXung.
 */
public class XungCalculator {
    public static final int MIN_INTERVAL_MS = 1000;//cho phép tối thiểu 1 giây để nhận dữ liệu xung
    private SettingManager.CalcMoneyConfig config = null;//cấu hình tính tiền xung: được lưu cục bộ, khi nào yêu cầu sẽ reference
    /**
     * đếm số lần lỗi xung
     */
    private int validSignCount;
    /**
     * trạng thái xung hợp lệ
     */
    protected boolean valid;
    protected int factorXung;//hệ số xung
    /**
     * tổng xung tích lũy cục bộ
     */
    protected float xungSum = 0;

    private StatusPacket lastSignal;
    private BaseTripController callback;
    private List<StatusPacket> signalHistory;//danh sách gói tin trạng thái gần đây, để ước lọc gói tin xuất hiện bất thường

    protected long timeAccumulator;//thời gian tích lũy khi xe đứng yên

    public XungCalculator(BaseTripController callback, StatusPacket lastSignal) {
        this.callback = callback;
        this.factorXung = AppPreferences.getFactorXung();

        LogUtils.logDebug(MiscUtil.newBuilder("factorXung= ").append(this.factorXung).toString());
        this.config = getConfig();

        this.lastSignal = lastSignal;
        if (this.lastSignal != null) {
            LogUtils.logDebug(MiscUtil.newBuilder("CalcPriceBySignBlackBox lấy lại thời gian và xung = ").append(this.lastSignal.odometer)
                    .append(";time = ").append(this.lastSignal.timeMillis).toString());
        }
    }

    private void setCurrentSignal(StatusPacket lastSignal) {
        this.lastSignal = lastSignal;
        this.valid = true;
    }

    /**
     * Every tenth call clears valid and restarts the count at zero.
     */
    private void countInvalidSignal() {
        validSignCount++;
        if (validSignCount >= 10) {
            this.valid = false;
            validSignCount = 0;
        }
    }

    /**
     * Loads the config once and falls back to a default instance, so it never returns null.
     */
    public SettingManager.CalcMoneyConfig getConfig() {
        if (this.config == null) {
            this.config = SettingManager.getCalcMoneyConfig();
            if (this.config == null) {
                this.config = new SettingManager.CalcMoneyConfig();
            }
        }
        return this.config;
    }

    public StatusPacket getLastSignal() {
        return lastSignal;
    }

    public long getAccumulatedTime() {
        return timeAccumulator;
    }

    /**
     * Always returns null.
     */
    public Object reset() {
        this.valid = false;
        validSignCount = 0;
        return null;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Rereads the factor from preferences when it is zero or negative; calcXung divides by it, so
     * it must be positive.
     */
    public boolean isFactorValid() {
        if (factorXung <= 0) {
            this.factorXung = AppPreferences.getFactorXung();
            if (factorXung <= 0) {
                LogUtils.logDebug("isValidateFactorXung factorXung <= 0: ");
                return false;
            }
        }
        return true;
    }

    public void setXungSum(float xungSum) {
        this.xungSum = xungSum;
    }

    /**
     * Buffers packets that failed the speed check. When a fourth one arrives, consecutive pairs
     * are re-checked without buffering again, the list is cleared and the newest packet becomes
     * lastSignal.
     */
    private void addSignalToHistory(StatusPacket lastSignal) {
        if (this.signalHistory == null) {
            this.signalHistory = new ArrayList<StatusPacket>(3);
        }

        signalHistory.add(lastSignal);
        if (this.signalHistory.size() > 3) {
            LogUtils.logDebug(MiscUtil.newBuilder("isCorrectlySignalByVelocity > 3 size = ").append(this.signalHistory.size()).toString());
            //xét từng cặp liên tiếp, không thêm lại vào danh sách
            for (int i = 0; i < this.signalHistory.size() - 1; i++) {
                StatusPacket parameter1 = this.signalHistory.get(i);
                StatusPacket parameter2 = this.signalHistory.get(i + 1);
                checkSignalPair(parameter1, parameter2, false);
            }
            this.signalHistory.clear();
            setCurrentSignal(lastSignal);
        }
    }

    public float getXungSum() {
        return xungSum;
    }

    /**
     * Returns true when the packet is accepted; a bad factor or a non-positive odometer counts as
     * a failure.
     */
    public synchronized boolean processSignal(StatusPacket ping) {
        if (!isFactorValid()) {
            countInvalidSignal();
            return false;
        }

        if (ping.odometer <= 0) {
            countInvalidSignal();
            LogUtils.logDebug("processXung: validSignNumber = " + validSignCount + ";ackPing.bbSign = " + ping.odometer);
            return false;
        }

        // The first packet has nothing to compare with, so it becomes the baseline; onFirstSignal
        // fires only on this path.
        if (lastSignal == null) {
            setCurrentSignal(ping);
            callback.onFirstSignal();
            return true;
        }

        // A gap under one second is rejected here without counting a failure; only a speed
        // rejection counts.
        if (!checkSignalPair(lastSignal, ping, true)) {
            return false;
        }

        lastSignal = ping;
        valid = true;
        validSignCount = 0;
        return true;
    }

    /**
     * Returns true when the pair pre→next is usable; checkMoreSings decides whether a too-fast
     * packet is buffered.
     */
    private boolean checkSignalPair(StatusPacket pre, StatusPacket next, boolean checkMoreSings){
        boolean result = false;
        long deltaTime = next.timeMillis - pre.timeMillis;
        if (deltaTime < MIN_INTERVAL_MS) {
            LogUtils.logDebug("processXung Thời gian nhỏ hơn 1s: " + deltaTime);
            return false;
        }

        float deltaXung = next.odometer - pre.odometer;

        // A decreasing odometer is logged but still accepted, with nothing added to the sums.
        if (deltaXung < 0) {
            MiscUtil.logBuilderInt(
                    MiscUtil.newBuilder("processXung deltaXung < 0: next.bbSign = ").append(next.odometer).append(";pre")
                            .append(".bbSign = "),
                    pre.odometer);
            result = true;
        }
        else if(deltaXung == 0) {
            //cập nhật thời gian bị kẹt xe, cần ràng buộc giá trị của biến tích lũy
            this.timeAccumulator += deltaTime;
            if (FareCalculator.toSeconds(this.timeAccumulator) > 60L) {
                this.timeAccumulator = 0;
            }

            // Stores the gap converted to seconds as the packet's duration.
            next.duration = FareCalculator.toSeconds(deltaTime);
            result = true;
        }
        else {
            // With factorXung 2000, a delta of 500 gives 500 * 1000 / 2000 = 250.
            float realXung = calcXung(deltaXung);//tính lại số xung sau khi được tổng hợp
            if(isVelocityAllowed(realXung, deltaTime)) {
                // The fraction is truncated toward zero when stored as an int distance.
                next.distance = (int) realXung;
                xungSum += realXung;
                if (xungSum > 50) {
                    xungSum = 0;
                }
                result = true;
            }
            else if(checkMoreSings) {
                addSignalToHistory(next);
            }
        }
        return result;
    }

    /**
     * @return true if the velocity < {@link SettingManager.CalcMoneyConfig#maxAllowVelocity}
     */
    private boolean isVelocityAllowed(float realXungSum, long deltaTime) {
        // Units per second: 250 over 5000 ms gives 50. A value equal to maxAllowVelocity already
        // fails.
        final float valueV = realXungSum / (deltaTime / 1000.0f);
        if (valueV >= config.maxAllowVelocity) {
            LogUtils.logDebug("isCorrectlySignalByVelocity 1 distance: " + realXungSum + "; "
                    + "maxAllowVelocity: " + config.maxAllowVelocity + "; V = " + valueV +";deltaTime = " + deltaTime);
            countInvalidSignal();
            return false;
        }
        return true;
    }

    /**
     * quy đổi số xung theo hệ số xung
     */
    protected float calcXung(float bbSign) {
        // factorXung must be positive here, which isFactorValid ensures for processSignal.
        return bbSign * 1000.0f / factorXung;
    }


}
