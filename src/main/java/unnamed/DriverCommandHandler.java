/*
 * Dispatches server messages for the received-trip screen: onTeEvent picks a handler by
 * message-type ordinal, and each handler toasts, alerts or opens a dialog through the main
 * activity, sets flags on the trip state or calls back into the controller fragment. Command acks
 * pass checkCommandReceived before onCommandAck. Operator commands are looked up by kind and then
 * shown, applied as settings or forwarded to the phone-call controller. onTeEvent is synchronized,
 * so dispatches on one instance never overlap.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;

import com.peltafen.base.base.AlertPlayer;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.MainActivityHelper;
import com.peltafen.sdriver.main.common.CancelState;
import com.peltafen.sdriver.main.common.DriverSetting;
import com.peltafen.widget.IconTextButton;
import com.peltafen.widget.notify.NotifyItem;

/**
 * Routes incoming TcpPacket messages for the received-trip screen to handler methods. It shares the
 * controller's activity and the trip state object it held at construction.
 */
public class DriverCommandHandler implements ServerMessageListener {
  protected static final int MAX_RETRY = 5;
  protected int tripVersion;
  protected DriverState tripState;
  protected ReceivedTripFragment controller;
  protected MainActivity mainActivity;


  public DriverCommandHandler(final ReceivedTripFragment parentFragment) {
    this.controller = parentFragment;
    this.mainActivity = controller.mainActivity;
    this.tripState = controller.getTripState();
  }


  /**
   * The cases are raw ordinals, so inserting or reordering constants in the message type enum
   * silently reroutes messages; ordinals not listed are ignored.
   */
  @Override
  public synchronized void onTeEvent(final TcpPacket request) {
    // Phân nhánh theo thứ tự (ordinal) của loại message
    switch (request.messageType.ordinal()) {
      case 29:
        onCancelInvite(request);
        break;
      case 30:
        onOperatorCmd(request);
        break;
      case 32:
        // A false result from the filter ends handling of this ack.
        final CommandAck se = (CommandAck) request.getMessage();
        if (!checkCommandReceived(se)) {
          return;
        }
        onCommandAck(se);
        break;
      case 37:
        onForwardText(request);
        break;
      case 38:
        // The cancel state is set first, so it already reads CATCHED_CAR when
        // processOperatorCatched runs.
        tripState.cancelState = CancelState.CATCHED_CAR;
        controller.processOperatorCatched();
        break;
      case 39:
        tripState.setEventFlagBool(DriverSetting.NOTICE_DRIVER_GONE, true);
        break;
      case 42:
        // Without a phone-call controller the invite ack is dropped.
        if (controller.getPhoneCallController() != null) {
          controller.getPhoneCallController().onInviteAck(request);
        }
        break;
      case 43:
        onResetSource(request);
        break;
      case 45:
        onOperatorConfirmDone(request);
        break;
      case 53:
        onOperatorCancel(request);
        break;
      default:
        break;
    }
  }

  @MessageHandler(message = MessageType.ACK_DRIVER_CANCEL)
  protected void onCancelInvite(final TcpPacket request) {
    // Reads the controller's current cancel reason; with none selected, an empty string fills the
    // title's placeholder.
    final TripData cancelReason = controller.cancelReasonItem;
    String title;
    if (cancelReason != null) {
      title = mainActivity.getString(R.string.invite_cancel_alert_title, cancelReason.driverNote);
    } else {
      title = mainActivity.getString(R.string.invite_cancel_alert_title, "");
    }
    showToast(title);
  }

  /**
   * Xử lý khi chuyến đi bị check lỗi source
   */
  @MessageHandler(message = MessageType.ACK_RESET_SOURCE)
  protected void onResetSource(final TcpPacket request) {
    showToast(R.string.trip_confirm_driver_reset_source);
  }

  /**
   * Hands an invite command to the phone-call controller; with none present, it is dropped.
   */
  protected void forwardToFragment(final TcpPacket request) {
    if (controller.getPhoneCallController() != null) {
      controller.getPhoneCallController().onInviteReceived(request);
    }
  }

  @MessageHandler(index = 2642, message = MessageType.FORWARD_TEXT)
  public void onForwardText(final TcpPacket request) {
    final TextMessage tm = (TextMessage) request.getMessage();
    final TextMessage.UnitMessage content = tm.parse();
    // TextUtils.isEmpty is true for both null and "", so either is logged and dropped.
    if (TextUtils.isEmpty(content.message)) {
      LogUtils.logDebug("Receive doForwardTextMessage nội dung message rỗng");
      return;
    }
    mainActivity.forwardText(NotifyItem.create(content.message));
  }

  @MessageHandler(message = MessageType.OPERATOR_CANCEL)
  protected void onOperatorCancel(final TcpPacket request) {
    // Any open dialog is closed before the screen is reset with the packet's extra.
    controller.dismissDialogIfShown();
    if (mainActivity != null) {
      showAlert(request.extra);
    }
  }

  /**
   * Lệnh từ operator
   */
  public void onOperatorCmd(TcpPacket message) {
    JsonPayload js = (JsonPayload) message.getMessage();
    // The command is looked up by js.kind, and any JSON message is stored in passengerName before
    // the branches below.
    TripData CommandItem = MobileOperationCommandTable.findById(mainActivity, js.kind);
    if (js.hasJson()) {
      CommandItem.passengerName = js.parseJson().message;
    }
    DriverState trip = mainActivity.getTrip();
    // Three outcomes: a command with no trip is shown (as a level-1 alert when it carries JSON,
    // otherwise as a confirm dialog); a command for another trip status, or sent when no trip is
    // running, is logged and shown; only a matching command is attached to message.extra. For
    // example, statusId 5 against a trip at status 3 takes the second branch.
    if (!CommandItem.hasTrip()) {
      if (js.hasJson()) {
        CommandItem.fare = TripData.Level.LEVEL1.getValue();
        MainActivityHelper.showAlert(mainActivity, CommandItem, MessageType.OPERATOR_CMD);
      } else {
        new DuplicateButtonDialog.Builder().setContent(R.string.trip_confirm_opr_cmd_not_command).setPositiveListener(
            new TripClickListener(this, message)).showIn(mainActivity);
      }
    } else if (trip == null || CommandItem.statusId != trip.tripStatus.getId()) {
      LogUtils.logDebug("doOperatorCmdMessage Sai step của lệnh: stepWorkflowID = " + CommandItem.statusId + "; " +
                            "driverStep = " + "");
      CommandItem.fare = TripData.Level.LEVEL1.getValue();
      MainActivityHelper.showAlert(mainActivity, CommandItem, MessageType.OPERATOR_CMD);
    } else {
      message.extra = CommandItem;
    }
    // Processing continues only when extra holds a TripData; in the first two branches that
    // depends on what the packet already carried.
    if (!(message.extra instanceof TripData)) {
      LogUtils.logDebug("Không gán lệnh cho tag");
      return;
    }
    // The ask-phone command sets its flag to js.active either way, then switches the call button
    // to match.
    if (CommandItem.tripId == mainActivity.getIntegerRes(R.integer.ReceivedFragment_ASK_PHONE_COMNAMD_ID)) {
      tripState.setEventFlagBool(DriverSetting.ASK_PHONE, js.active);
      if (js.active) {
        controller.enableCallButtonMode();
        Toaster.show(mainActivity, R.string.trip_confirm_allow_ask_phone);
      } else {
        controller.refreshCallButton();
        Toaster.show(mainActivity, R.string.trip_confirm_not_ask_phone);
      }
    } else if (CommandItem.tripId == mainActivity.getIntegerRes(R.integer.ReceivedFragment_INVITE_COMNAMD_ID)) {
      forwardToFragment(message);
    } else if (CommandItem.tripId == mainActivity.getIntegerRes(R.integer.ReceivedFragment_ENABLE_SHOW_PHONE_VIP_USER)) {
      if (js.active) {
        tripState.setEventFlagBool(DriverSetting.ENABLE_SHOW_PHONE_VIP_USER, true);
        controller.applyCallState();
        onSettingChanged(CommandItem.tripId);
      }
    } else {
      MainActivityHelper.showAlert(mainActivity, CommandItem, MessageType.OPERATOR_CMD);
    }
  }

  @MessageHandler(message = MessageType.OPERATOR_CONFIRM_DONE)
  protected void onOperatorConfirmDone(final TcpPacket request) {
    final TripEnd opConfirm = (TripEnd) request.getMessage();
    controller.dismissDialogIfShown();
    // The dialog is dismissed for every reason, but only a customer-cancel reason shows an alert.
    if (opConfirm.reason == TripEnd.EndReason.CUSTOMER_CANCEL && mainActivity != null) {
      showAlert(R.string.trip_confirm_operator_confirm_user_cancel);
    }
  }

  public void showAckDialog(final TcpPacket request) {
    // The callback gets this handler and the original packet; the dialog is shown before its sync
    // starts.
    final SyncDialog errDialog = new SyncDialog(mainActivity, mainActivity.getDriverUser(), new SyncCallback(this, request));
    mainActivity.showDialogInstance(errDialog);
    errDialog.startSync();
  }

  /** The trip is over on the operator's side (cancel confirmed, passenger cancelled): the alert, then waiting. */
  protected void showAlert(Object content) {
    mainActivity.resetScreen(content);
  }

  /**
   * Trả về false nếu không cần xử lý tiếp ack của lệnh
   */
  protected boolean checkCommandReceived(CommandAck se) {
    // Order matters: the call-user and slow-catch ids return false before received is checked, so
    // a failed ack for either id shows no error toast. The slow-catch id also raises its flag.
    if (se.commandId == mainActivity.getIntegerRes(R.integer.HAS_CALL_USER_COMNAMD_ID)) {
      return false;
    }
    if (se.commandId == mainActivity.getIntegerRes(R.integer.ReceivedFragment_SLOW_CATCHED_WARNING)) {
      tripState.setEventFlagBool(DriverSetting.SLOW_CATCHED_WARNING, true);
      return false;
    }
    if (!se.received) {
      Toaster.show(mainActivity, R.string.trip_confirm_operator_receive_command_error);
      return false;
    }
    return true;
  }


  protected void showToast(final Object content) {
    Toaster.show(mainActivity, content);
  }

  /**
   * Xử lý khi nhận vể lệnh đã gửi
   */
  @MessageHandler(message = MessageType.ACK_DRIVER_CMD)
  protected void onCommandAck(CommandAck se) {
    // The keep-user ack toasts with the button's label when the button exists, hides the keep-user
    // row either way and enables the keep-user flag. The call-user check in the last branch only
    // matters when this is called directly, since onTeEvent filters that id out first.
    if (se.commandId == controller.keepUserCommandId) {
      IconTextButton keepUserButton = controller.keepUserButton;
      if (keepUserButton != null) {
        Toaster.show(mainActivity,
            mainActivity.getString(R.string.trip_confirm_receiveed_command_alert,
                keepUserButton.getTextView().getText().toString()));
      }
      controller.keepUserLayout.setVisibility(View.GONE);
      tripState.setEventFlagBool(DriverSetting.ENABLE_KEEP_USER, true);
    } else if (se.commandId == mainActivity.getIntegerRes(R.integer.ReceivedFragment_ASK_PHONE_COMNAMD_ID)) {
      Toaster.show(mainActivity,
          mainActivity.getString(R.string.trip_confirm_receiveed_command_alert, controller.getString(R.string.btn_ask_phone_number_btn)));
    } else if (se.commandId != mainActivity.getIntegerRes(R.integer.HAS_CALL_USER_COMNAMD_ID)) {
      Toaster.show(mainActivity, R.string.trip_confirm_operator_receive_command);
    }

  }

  /**
   * Indexed events are ignored here.
   */
  @Override
  public void onIndexedTeEvent(final int settingId, final TcpPacket msg) {

  }

  /**
   * Plays the notification sound for three seconds only for the VIP phone setting; every call
   * requests a wake with the OPERATOR_CMD name, and settingValues are not read.
   */
  public void onSettingChanged(final int settingId, final int... settingValues) {
    if (settingId == mainActivity.getIntegerRes(R.integer.ReceivedFragment_ENABLE_SHOW_PHONE_VIP_USER)) {
      AlertPlayer.playRawForSeconds(mainActivity, R.raw.notification_sound, 3);
    }
    mainActivity.requestWakeApp(MessageType.OPERATOR_CMD.name());
  }
}
