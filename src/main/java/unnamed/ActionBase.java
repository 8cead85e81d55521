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
   * goes through submitRideRecord and needs canSendRequest. Returns false when nothing was sent.
   */
  public boolean execute(RideRecord data) {
    if (data == null) {
      data = buildRequest();
    }

    if (activity.getDriverConfig().canFinishDirectly()) {
      return sendRequest(data);
    }

    if (!activity.canSendRequest()) {
      return false;
    }

    return activity.submitRideRecord(data, R.string.finish_wait_stop_from_operator);
  }

  public boolean executeCurrent() {
    return execute(buildRequest());
  }

  public RideRecord buildRequest() {
    // Built from the current trip state and the current location.
    RideRecord request = new RideRecord(state.tripId, AppConfig.getInstance().lastLatLng);

    request.startLng = state.getDetail().getStartLng();
    request.startLat = state.getDetail().getStartLat();
    request.title = state.label;
    request.setWaypoints(state.getSurcharges());
    request.speed = state.getDetail().getSpeed();
    request.distance = state.getDetail().getDistance();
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

    request.label = state.getSegmentRecord().toLabel(state);

    return request;
  }

  public boolean sendRequest(RideRecord pack) {
    // Without a network this returns false before any progress is shown.
    if (!BaseActivity.isNetworkConnected(activity)) {
      return false;
    }

    DialogHelper.showProgress(activity, null);

    NetworkTask.Params rtPack = new NetworkTask.Params(pack);
    rtPack.accountInfo = activity.getDriverConfig().accountInfo;
    rtPack.maxResults = activity.getDriverConfig().maxResults.value;
    rtPack.deviceInfo = activity.getDriverConfig().deviceInfo;
    // Returns true once the task has started, not when it has finished.
    new NetworkTask(new DriverDoneCallback(this)).start(rtPack);

    return true;
  }

}
