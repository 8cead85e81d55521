/*
 * Android service that creates a black-box connection delegate from a start intent and relays bus
 * traffic to it. onStartCommand registers on the bus, and startBlackBox reads the saved Bluetooth
 * config. With no usable device type it posts HW_TURN_OFF commands and stops; otherwise it builds
 * a UART delegate for NRF devices or a BLE delegate for BGM ones. Bus events then start or stop
 * the service or pass to the delegate, and onDestroy unregisters and destroys the delegate.
 */
package com.peltafen.module.blackbox;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import org.greenrobot.eventbus.Subscribe;

import unnamed.AbstractRequest;
import unnamed.AppLog;
import unnamed.BlackboxBleService;
import unnamed.LogUtils;
import unnamed.BlackBoxServiceEvent;
import unnamed.UartService;
import unnamed.ValueHolder;

@SuppressWarnings("UnusedDeclaration")
public class BlackBoxService extends Service {
  private ServiceDelegate delegate;

  /**
   * Unregisters before stopping so that no further bus events reach a stopping service.
   */
  private void shutdown() {
    unregisterBus();
    stopSelf();
  }

  private void startBlackBox(Intent intent) {
    // Only one delegate is created per service instance; later start intents are ignored while one
    // exists.
    if (delegate != null) return;

    BlackBoxPrefs.BluetoothConfig info = BlackBoxPrefs.getBluetoothConfig(this);

    // No saved config or an empty device name posts two turn-off commands, with flags 128 and
    // 262144, and then stops.
    if (info == null || TextUtils.isEmpty(info.name)) {
      BlackBoxBus.post(new ServiceCommand(BlackboxState.HW_TURN_OFF, 128));
      BlackBoxBus.post(new ServiceCommand(BlackboxState.HW_TURN_OFF, 262144));
      // không còn service, vì thế tắt luôn chính service đi
      stopSelf();
      return;
    }

    // Trace: a BGM-only config sets enable and reaches the BLE branch, while an NRF config takes
    // the UART branch whether or not BGM is set.
    boolean enable = info.isBgmType();
    if (!enable && !info.isNrfType()) {
      BlackBoxBus.post(new ServiceCommand(BlackboxState.HW_TURN_OFF, 524288));

      // tắt luôn service của BlackBox đi,
      // từ giờ không chạy nó nữa
      stopSelf();
      return;
    }

    // Check BlackBox device type
    if (info.isNrfType()) {
      delegate = new UartService(this, intent);
    } else {
      delegate = new BlackboxBleService(this, intent);
    }

    delegate.handleIntent(intent);
  }

  /**
   * Opens the app's launch activity in a fresh task, clearing any existing one; NEW_TASK is
   * required because a service has no activity task to start into.
   */
  public void restartApp() {
    AppLog.debug("BlackBoxService: tự động bật lại app");
     /* Restart app */
    Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(mStartActivity);
  }

  @Override
  public void onCreate() {
    // UI thread
  }

  @Override
  public IBinder onBind(Intent intent) {
    // We don't provide binding, so return null
    return null;
  }

  @Override
  public void onDestroy() {
    unregisterBus();
    if (delegate != null) {
      delegate.onDestroy();
      delegate = null;
    }
    LogUtils.logDebug("BlackBoxService onDestroy ###############################");
    super.onDestroy();
  }

  @Subscribe
  public void onEvent(BlackBoxServiceEvent event) {
    // cases are ordinals of the event type
    switch (event.type.ordinal()) {
      // Stops without destroying the delegate here; onDestroy, which follows stopSelf, releases
      // it.
      case 3: {
        BlackBoxBus.post(new ServiceCommand(BlackboxState.HW_TURN_OFF, 262144));
        unregisterBus();
        stopSelf();
        break;
      }
      case 1:
        // For this event type the payload must be an Intent, or the cast throws.
        startBlackBox((Intent) event.payload);
        break;
      case 4:
        shutdown();
        break;
      default:
        // Other event types are passed to the delegate, and are dropped until one exists.
        if (delegate != null) delegate.onServiceEvent(event);
    }
  }

  @Subscribe
  public void onEvent(ValueHolder event) {
    // Requests are dropped until startBlackBox has created a delegate, and null payloads are
    // skipped.
    if (delegate == null) return;

    AbstractRequest requestPayload = event.getValue();
    if (requestPayload == null) return;
    delegate.onMessage(requestPayload);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    LogUtils.logTagged(BlackBoxService.class, "Service onStartCommand......");
    // Registering on every start is harmless because BlackBoxBus checks registration first.
    BlackBoxBus.register(this);

    if (intent != null) {
      startBlackBox(intent);
    }
    // START_NOT_STICKY: after the process is killed, the system does not restart the service with
    // a null intent.
    return START_NOT_STICKY;
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
    // The delegate is told first, while it still exists; stopSelf then leads to onDestroy, which
    // releases it.
    if (delegate != null) {
      delegate.onTaskRemoved(rootIntent);
    }

    unregisterBus();
    stopSelf();
    LogUtils.logDebug("BlackBoxService onTaskRemoved ###############################");

    super.onTaskRemoved(rootIntent);
  }

  public void unregisterBus() {
    BlackBoxBus.unregister(this);
  }
}
