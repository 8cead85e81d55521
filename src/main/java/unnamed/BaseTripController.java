/*
 * Base for trip controllers: the constructor pulls the factor, the trip-flag and fare settings,
 * the activity's fare calculator and the current trip and segment record from the given
 * Prioritized, so subclasses start with all of them set. Pings go out through sendRequest, and
 * saveRunnable writes the trip's segments to the trip table when run.
 */
package unnamed;

import com.peltafen.sdriver.main.MainActivity;

public abstract class BaseTripController implements TripStateHandler {

    public final static float DEFAULT_SPEED = 50.0F;

    public final static int TIMEOUT_SECONDS = 60;

    public final static int MILLIS_PER_SECOND = 1000;

    public static final float MAX_DISTANCE = 100.0F;

    public static final int RETRY_COUNT = 10;

    protected int factor;
    protected MainActivity activity;
    protected SettingManager.TripFlagsConfig config;
    protected DriverState session;
    protected DriverState.TripRecord tripInfo;
    protected Prioritized context;
    protected FareCalculator data;
    protected Runnable saveRunnable;
    private SettingManager.CalcMoneyConfig settings;

    public BaseTripController(Prioritized context) {
        factor = AppPreferences.getFactorXung(); // factorXung
        LogUtils.logDebug(MiscUtil.newBuilder("factorXung= ").append(factor).toString());
        settings = getSettings();

        this.context = context;
        config = SettingManager.getBlackboxStatusConfig();
        activity = context.getMainActivity();
        data = activity.fareCalculator;
        session = context.getTrip();
        tripInfo = session.getSegmentRecord();
        // Re-reads the trip from context on each run rather than using session; exceptions are
        // logged and swallowed, so the runnable does not throw.
        saveRunnable = () -> {
            try {
                TripTable.updateSegments(activity, context.getTrip());
            } catch (Exception ex) {
                MiscUtil.logException(ex, MiscUtil.newBuilder("@@@@@@@@saveData:"));
            }
        };

        LogUtils.logDebug(getClass().getSimpleName() + ": isEnableLongWay = " + config.isLong +
                "; isEnableBackWay = " + config.back + "; isQuota = " + config.quota);
    }

    /**
     * Fails only when the held factor and a fresh read from preferences are both zero or less; a
     * positive fresh value replaces the held one.
     */
    public boolean validateFactor() {
        if (factor <= 0) {
            factor = AppPreferences.getFactorXung();
            if (factor <= 0) {
                LogUtils.logDebug("isValidateFactorXung factorXung <= 0: ");
                return false;
            }
        }
        return true;
    }

    @Override
    public void reset() {
    }

    /**
     * Cached after the first load; falls back to a default CalcMoneyConfig, so it never returns
     * null.
     */
    public SettingManager.CalcMoneyConfig getSettings() {
        if (settings == null) {
            settings = SettingManager.getCalcMoneyConfig();
            if (settings == null) {
                settings = new SettingManager.CalcMoneyConfig();
            }
        }
        return settings;
    }

    /**
     * The pulse counter (SignalProcessor, XungCalculator) took its first packet as the baseline;
     * the trip is saved, as when the start odometer is first set.
     */
    public void onFirstSignal() {
        isEnabled();
    }

    public void setFactor(int factor) {
        this.factor = factor;
    }


    /**
     * Each call sends a new PingMessage with its default modes; the reply goes to a
     * RequestCallback holding this controller and the predicate.
     */
    protected void sendRequest(Converter<StatusPacket, Boolean> predicate) {
        AbstractRequest request = new PingMessage();
        request.setListener(new RequestCallback(this, predicate));
        activity.sendRequest(request);
    }

    /**
     * For example, value 2 with factor 500 gives 2 * 1000 / 500 = 4; factor 0 gives infinity or
     * NaN in float division, not an exception.
     */
    protected float scaleByFactor(float value) {
        return value * MILLIS_PER_SECOND / this.factor;
    }



}
