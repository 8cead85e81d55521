/*
 * Provides a debug screen that builds a test state update and installs a message handler that
 * substitutes it into later state updates. onPreViewReady reuses or creates an AckDebugHolder and
 * shares its CommandData, so every radio button, the address picker and the time row write
 * straight into the object the holder will pass on. initViews reads ackState, holder, calendar and
 * farConfig, so it depends on onPreViewReady having run first. Pressing start saves the
 * far-vehicle settings, makes the holder the activity's message handler and hands control back to
 * the app; after that, each update goes through the holder's onUpdateState.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;

import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.base.search.SearchAddressActivity;
import com.peltafen.base.search.SearchDirection;
import com.peltafen.parcelable.Address;
import com.peltafen.sdriver.main.DriverMessageHandler;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.DriverStateStore;
import com.peltafen.widget.FromAddressLayout;
import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;

public class AckDebugFragment extends BaseFragment implements View.OnClickListener, BackPressHandler {
  public static AckDebugFragment newInstance() {
    final AckDebugFragment op = new AckDebugFragment();
    // Passes the screen's string and layout resources through BaseFragment.createArguments, with
    // the other arguments as given.
    final Bundle args = BaseFragment.createArguments(-1, R.string.zdebug_Test_far_vehicle, R.layout.zdebug_ack_update_state, -1, true);
    op.setArguments(args);
    return op;
  }

  private static final int REQUEST_SEARCH_ADDRESS = 100;
  protected MainActivity activity;

  protected FromAddressLayout destLayout, timeLayout;
  /**
   * Once onPreViewReady runs, this is the same object as holder.ackState, so edits here change
   * what the holder substitutes.
   */
  private CommandData ackState;
  private Calendar calendar;
  private AckDebugHolder holder;
  private AppCompatEditText timeEditText;
  /**
   * Working copy of the far-vehicle settings; changes are stored only when start is pressed.
   */
  public SettingManager.FarVehicleConfig farConfig;
  public AckDebugFragment self;

  /**
   * Its address and ackState persist for as long as it stays the activity's handler, which is how
   * a reopened screen shows the earlier choices.
   */
  private class AckDebugHolder extends DriverMessageHandler {
    private CommandData ackState;
    private Address address;

    public AckDebugHolder(MainActivity activity) {
      super(activity);
      ackState = new CommandData();
    }

    @Override
    public void onUpdateState(TcpPacket request) {
      // The cast expects each update to carry a CommandData. Only extra and label are copied in,
      // so kind, priority, location and timestamp chosen on screen are what super receives, while
      // the extra picked here is replaced by the incoming one.
      final CommandData addedState = (CommandData) request.getMessage();
      ackState.extra = addedState.extra;
      ackState.label = addedState.label;
      request.setMessage(ackState);
      super.onUpdateState(request);
    }
  }

  /**
   * Passes the current address to the search screen; the chosen address comes back under
   * REQUEST_SEARCH_ADDRESS and is read in onActivityResult.
   */
  public void openSearch(final SearchDirection direction, Address address) {
    final Intent intent = new Intent(activity, SearchAddressActivity.class);
    intent.putExtra("APP_TYPE", VehicleType.CAR.getId());
    intent.putExtra("SOURCE_SEARCH", direction);
    intent.putExtra("SEARCH_CURRENT_ADDRESS", address);
    intent.putExtra("AUTO_SEARCH_TYPE", SettingManager.getSettingText("AUTO_SEARCH_TYPE"));
    activity.startActivityForResult(intent, REQUEST_SEARCH_ADDRESS);
  }

  @Override
  public void onPreViewReady(View view) {
    activity = (MainActivity) getActivity();
    setTitleText("Test xa xe, có khách");
    // Reusing an installed holder keeps earlier choices across leaving and reopening the screen; a
    // newly built holder is not installed until start is pressed.
    if (activity.getMessageHandler() instanceof AckDebugHolder) {
      holder = (AckDebugHolder) activity.getMessageHandler();
    } else {
      holder = new AckDebugHolder(activity);
    }
    ackState = holder.ackState;
    calendar = Calendar.getInstance();
    // Server time in milliseconds divided by 1000 gives whole seconds, truncated: 12,345 ms
    // becomes 12.
    this.ackState.timestamp = SessionStore.toServerTime(calendar.getTimeInMillis()) / 1000;
    // On first use a fixed default address is seeded and the location starts as the last known
    // position; start later copies holder.address.location over it.
    if (holder.address == null) {
      holder.address = new Address(new LatLng(21.055127, 105.836290));
      holder.address.address = "Chùa Trấn Quốc";
      ackState.location = AppConfig.getInstance().lastLatLng;
    } else {
      ackState.location = holder.address.location;
    }
    farConfig = SettingManager.getFarVehicleConfig();
  }

  @Override
  public void initViews(final View view) {
    final RadioButton fare = (RadioButton) view.findViewById(R.id.zdebug_update_ack_status_no_guest);
    // Any kind other than HAS_GUEST's ordinal, including the default 0, shows as no guest; the
    // priority pair below follows the same pattern.
    fare.setChecked(ackState.kind != DriverStateStore.GuestState.HAS_GUEST.ordinal());
    fare.setOnClickListener(this);

    final RadioButton hasGuest = (RadioButton) view.findViewById(R.id.zdebug_update_ack_status_guest);
    hasGuest.setChecked(ackState.kind == DriverStateStore.GuestState.HAS_GUEST.ordinal());
    hasGuest.setOnClickListener(this);

    final RadioButton noFar = (RadioButton) view.findViewById(R.id.zdebug_update_ack_status_no_far_server);
    noFar.setChecked(ackState.priority != DriverStateStore.FarVehicleAlert.FAR_VEHICLE.ordinal());
    noFar.setOnClickListener(this);

    final RadioButton farVehicle = (RadioButton) view.findViewById(R.id.zdebug_update_ack_status_far_server);
    farVehicle.setChecked(ackState.priority == DriverStateStore.FarVehicleAlert.FAR_VEHICLE.ordinal());
    farVehicle.setOnClickListener(this);

    destLayout = (FromAddressLayout) view.findViewById(R.id.zdebug_update_ack_status_bb_location);
    destLayout.locationTextView.setText("Chọn vị trí hộp đen");
    // An empty address label falls back to a placeholder prompt.
    destLayout.setAddressText(holder.address.address.isEmpty() ? "chọn vị trí" : holder.address.address);
    destLayout.nameText.setText("Vị trí hộp đen");
    destLayout.setOnClickListener(v -> openSearch(SearchDirection.TO, holder.address));

    timeLayout = (FromAddressLayout) view.findViewById(R.id.zdebug_update_ack_status_bb_time);
    timeLayout.locationTextView.setText("Thời gian hiện tại");
    timeLayout.setAddressText(AppUtils.formatDateTime(calendar.getTimeInMillis()));
    timeLayout.nameText.setText("Thời gian hộp đen");
    timeLayout.setIconWithTint(R.drawable.ic_alarm, R.color.primary_color);
    timeLayout.setOnClickListener(v -> refreshTime());

    final RadioButton stateNone = (RadioButton) view.findViewById(R.id.zdebug_update_ack_status_state);
    // onClick assigns extra exactly one of 0, 1, 2 or 4, replacing rather than combining them, and
    // these buttons read those same values back.
    stateNone.setChecked(ackState.extra == 0);
    stateNone.setOnClickListener(this);

    final RadioButton goToLock = (RadioButton) view.findViewById(R.id.zdebug_update_ack_status_state_go_to_lock);
    goToLock.setChecked(BitFlags.isSet(ackState.extra, 1));
    goToLock.setOnClickListener(this);

    final RadioButton autoLock = (RadioButton) view.findViewById(R.id.zdebug_update_ack_status_state_auto_lock);
    autoLock.setChecked(BitFlags.isSet(ackState.extra, 2));
    autoLock.setOnClickListener(this);

    final RadioButton manualLock = (RadioButton) view.findViewById(R.id.zdebug_update_ack_status_state_manual_lock);
    manualLock.setChecked(BitFlags.isSet(ackState.extra, 4));
    manualLock.setOnClickListener(this);

    final RadioButton farConfigNone = (RadioButton) view.findViewById(R.id.zdebug_update_ack_status_config_far_car_no);
    // farConfig.state 0 to 3 checks one of the four buttons; any other value leaves all four
    // unchecked.
    farConfigNone.setChecked(farConfig.state == 0);
    farConfigNone.setOnClickListener(this);

    final RadioButton farConfigServer = (RadioButton) view.findViewById(R.id.zdebug_update_ack_status_config_far_car_server);
    farConfigServer.setChecked(farConfig.state == 1);
    farConfigServer.setOnClickListener(this);

    final RadioButton farConfigClient = (RadioButton) view.findViewById(R.id.zdebug_update_ack_status_config_far_car_client);
    farConfigClient.setChecked(farConfig.state == 2);
    farConfigClient.setOnClickListener(this);

    final RadioButton farConfigBluetooth = (RadioButton) view.findViewById(R.id.zdebug_update_ack_status_config_far_car_bluetooth);
    farConfigBluetooth.setChecked(farConfig.state == 3);
    farConfigBluetooth.setOnClickListener(this);

    final AppCompatCheckBox farConfigBusy = (AppCompatCheckBox) view.findViewById(R.id.zdebug_update_ack_status_state_busy);
    farConfigBusy.setChecked(farConfig.enableBusy);
    farConfigBusy.setOnClickListener(this);

    timeEditText = (AppCompatEditText) view.findViewById(R.id.zdebug_update_ack_status_config_time_toward);
    // Shown as text here and parsed back only when start is pressed.
    timeEditText.setText(farConfig.timeTowardBusy + "");

    view.findViewById(R.id.zdebug_update_ack_start).setOnClickListener(this);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // Only the search request is handled; a null intent or a missing address leaves the current
    // choice unchanged.
    switch (requestCode) {
      case REQUEST_SEARCH_ADDRESS:
        // trường hợp chọn vị trí mới
        final Address selectAddress = intent == null ? null : intent.getParcelableExtra("EXTRA_DATA");
        if (selectAddress != null) {
          // Both the location and holder.address are updated, so the choice also survives
          // reopening the screen.
          this.ackState.location = selectAddress.location;
          holder.address = selectAddress;
          destLayout.setAddressText(selectAddress.address);
        }
        break;
    }
  }

  @Override
  public void onBackPressed() {
    // Back always replaces this screen with a new DebugFragment.
    activity.showFragmentDefault((BaseFragment) DebugFragment.newInstance());
  }

  @Override
  public void onClick(final View v) {
    final int id = v.getId();
    if (id == R.id.zdebug_update_ack_start) {
      try {
        // A blank or non-numeric entry throws, and the exception is ignored, so the previous
        // timeTowardBusy is kept; "45" stores 45.
        farConfig.timeTowardBusy = Integer.parseInt(timeEditText.getText().toString());
      } catch (Exception ignored) {
      }
      // Taking the location from holder.address here overrides the last-known position seeded on
      // first use.
      ackState.location = holder.address.location;
      SettingManager.putConfig("FAR_VEHICLE_CONFIG", farConfig);
      // The holder is installed before forwardToApp, so updates that arrive after the hand-off
      // already pass through onUpdateState.
      activity.setMessageHandler(holder);
      activity.setMenuItemVisible(R.id.menu_developer, false);
      activity.forwardToApp(new Object[0]);
    } else if (id == R.id.ManualTripFragment_back_btn) {
      onBackPressed();
    } else if (id == R.id.zdebug_update_ack_status_no_guest) {
      // Each option click writes into the shared ackState or farConfig at once; nothing is
      // persisted until start.
      ackState.kind = (byte) DriverStateStore.GuestState.NO_GUEST.ordinal();
    } else if (id == R.id.zdebug_update_ack_status_guest) {
      ackState.kind = (byte) DriverStateStore.GuestState.HAS_GUEST.ordinal();
    } else if (id == R.id.zdebug_update_ack_status_no_far_server) {
      ackState.priority = (byte) DriverStateStore.FarVehicleAlert.NONE.ordinal();
    } else if (id == R.id.zdebug_update_ack_status_far_server) {
      ackState.priority = (byte) DriverStateStore.FarVehicleAlert.FAR_VEHICLE.ordinal();
    } else if (id == R.id.zdebug_update_ack_status_state) {
      ackState.extra = 0;
    } else if (id == R.id.zdebug_update_ack_status_state_go_to_lock) {
      ackState.extra = 0x1;
    } else if (id == R.id.zdebug_update_ack_status_state_auto_lock) {
      ackState.extra = 0x2;
    } else if (id == R.id.zdebug_update_ack_status_state_manual_lock) {
      ackState.extra = 0x4;
    } else if (id == R.id.zdebug_update_ack_status_config_far_car_no) {
      farConfig.state = 0;
    } else if (id == R.id.zdebug_update_ack_status_config_far_car_server) {
      farConfig.state = 1;
    } else if (id == R.id.zdebug_update_ack_status_config_far_car_client) {
      farConfig.state = 2;
    } else if (id == R.id.zdebug_update_ack_status_config_far_car_bluetooth) {
      farConfig.state = 3;
    } else if (id == R.id.zdebug_update_ack_status_state_busy) {
      final AppCompatCheckBox farConfigBusy = (AppCompatCheckBox) v;
      farConfig.enableBusy = farConfigBusy.isChecked();

    }
  }

  /**
   * Re-reads the clock with the same seconds formula as onPreViewReady and updates the shown time.
   */
  public void refreshTime() {
    this.calendar = Calendar.getInstance();
    this.ackState.timestamp = SessionStore.toServerTime(calendar.getTimeInMillis()) / 1000;
    timeLayout.setAddressText(AppUtils.formatDateTime(calendar.getTimeInMillis()));
  }

  @Override
  protected void onViewPrepared(final View view) {

  }
}
