package unnamed;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.common.DriverSetting;

public class ActionBase {

  protected DriverState state;
  protected MainActivity activity;

  public ActionBase(MainActivity context) {
    activity = context;
    state = context.getTrip();
  }

  /**
   * A null record is replaced by buildRequest. A direct finish sends at once; otherwise the record
   * goes through sendTcpWithAck and needs a connected operator. Returns false when nothing was sent.
   */
  public boolean execute(RideRecord data) {
    if (data == null) {
      data = buildRequest();
    }

    if (activity.getDriverUser().isOffline()) {
      return sendRequest(data);
    }

    if (!activity.hasConnectedOperator()) {
      return false;
    }

    return activity.sendTcpWithAck(data, R.string.finish_wait_stop_from_operator);
  }

  public boolean executeCurrent() {
    return execute(buildRequest());
  }

  public RideRecord buildRequest() {
    // Built from the current trip state and the current location.
    RideRecord request = new RideRecord(state.tripId, AppConfig.getInstance().lastLatLng);

    // The meter values come from the trip's segment with the highest priority, as at relogin.
    DriverState.TripSegment segment = state.getSegmentRecord().getSegmentWithMaxPriority();
    request.startLng = segment == null ? 0.0F : segment.getEndPoint();
    request.startLat = segment == null ? 0.0F : segment.getEndDistance();
    request.title = state.label;
    request.setWaypoints(state.getSurcharges());
    request.speed = segment == null ? 0.0F : segment.getEndWaitPoints();
    request.distance = segment == null ? 0.0F : segment.getEndWaitTime();
    // The rating is always sent as 0.
    request.rating = 0.0F;
    request.startCode = state.pendingCode;
    request.endCode = state.getDetail().getType().getCode();

    // passengerCount is used as a bit field. The second call takes the output of the first, so
    // both setting bits are kept together.
    request.passengerCount = BitFlags.setValue(DriverState.TripEvent.BLACKBOX_DISCONNECT,
        request.passengerCount, state.hasSetting(DriverSetting.TURN_OFF_BLACKBOX));
    request.passengerCount = BitFlags.setValue(DriverState.TripEvent.AUTO_CREATE_TRIP,
        request.passengerCount, state.hasSetting(DriverSetting.AUTO_CREATE_TRIP));

    request.label = state.getSegmentRecord().toJsonWith(state);

    return request;
  }

  public boolean sendRequest(RideRecord pack) {
    // Without a network this returns false before any progress is shown.
    if (!BaseActivity.isNetworkConnected(activity)) {
      return false;
    }

    DialogHelper.showProgress(activity, null);

    NetworkTask.Params rtPack = new NetworkTask.Params(pack);
    rtPack.companyCode = activity.getDriverUser().companyCode;
    rtPack.operatorId = activity.getDriverUser().operatorInfo.operatorId;
    rtPack.token = activity.getDriverUser().token;
    // Returns true once the task has started, not when it has finished.
    new NetworkTask(new DriverDoneCallback(this)).start(rtPack);

    return true;
  }

  /** The screen goes away: a progress that sendRequest showed goes with it. */
  public void release() {
    activity.hideProgress();
  }
}
