/*
 * Walks the app through setting up a simulated taxi-meter black box in a Robolectric test, then
 * connecting to it and running a trip. Pick saves the company code, builds and installs the
 * device, and drives the Bluetooth picker through search, pairing, module type and clock. It then
 * rebuilds the main screen and waits for registration. Connect starts the queued black box service
 * and waits for the link and a ping. Trip feeds trip-state frames from the box and follows the
 * screens they open. The static box that Pick sets is read by the later steps, so Pick must run
 * first.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.peltafen.module.blackbox.BlackBoxPrefs;
import com.peltafen.module.blackbox.BlackBoxService;
import com.peltafen.sdriver.blackbox.BoxRig;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.manualtrip.ManualTripFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import blackbox.BlackBoxDevice;
import dispatch.BlackBoxReplies;
import dispatch.DispatchServer;
import unnamed.BluetoothDeviceDialogFragment;
import unnamed.BluetoothModuleType;
import unnamed.ClockType;
import unnamed.CompanyDao;
import unnamed.ConfirmCallback;
import unnamed.BlackBoxMessageType;
import unnamed.OperatorInfo;
import unnamed.PassengerFragment;
import unnamed.R;

/**
 * Start steps for the taxi-meter black box (the box stand-in of stubs/blackbox). Input: {@code box.address},
 * {@code box.name} (its fourth "_" part is the module type), {@code box.plate} (the plate the box is set for,
 * default the input's {@code plate}), {@code box.xncode} (the company code of the box and of the phone's company).
 */
public final class BlackBoxSteps {

    /**
     * Set only by Pick and read by Connect and Trip, so it is null until Pick has run in the same
     * test.
     */
    static BlackBoxDevice box;

    private BlackBoxSteps() {
    }

    /** In the settings, the device picker: search, pair, choose the box (BGM) and its clock; the app restarts and registers it. */
    public static class Pick implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            MainActivity main = (MainActivity) screen;
            // The code is written into the saved company before the device is built, so the phone
            // and the box carry the same value. When the input has no box.xncode, "XN07" is used
            // for both.
            String xnCode = input.getProperty("box.xncode", "XN07");
            OperatorInfo company = CompanyDao.getCompany(main);
            company.xnCode = xnCode;
            CompanyDao.saveCompany(main, company);
            // The plate falls back to the input's plain "plate", and to null when neither key is
            // given.
            box = new BlackBoxDevice(input.getProperty("box.address", "C4:7F:51:0A:1B:2C"),
                    input.getProperty("box.name", "BB_1234_07_0"), xnCode,
                    input.getProperty("box.plate", input.getProperty("plate")));
            box.install();

            main.showBluetoothDialog();
            // The first idle runs work already posted. The second advances two seconds of
            // simulated time, so work the picker schedules with a delay can run before its
            // fragment is looked up.
            ShadowLooper.idleMainLooper();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            BluetoothDeviceDialogFragment picker = null;
            // If several picker fragments are attached, the last one in the manager's list is
            // used.
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BluetoothDeviceDialogFragment) {
                    picker = (BluetoothDeviceDialogFragment) fragment;
                }
            }
            System.out.println("  picker open, searching: " + BluetoothAdapter.getDefaultAdapter().isDiscovering());
            box.advertise(main);
            // The discovery-finished broadcast ends the search, so the picker settles on the list
            // it has after the box advertised.
            main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            ShadowLooper.idleMainLooper();
            ListView list = picker.getView().findViewById(R.id.setting_paired_listview);
            // Row 0 is taken as the box, so the box must be the first entry in the list.
            list.getAdapter().getView(0, null, list).findViewById(R.id.btn_pair).performClick();
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(box.address);
            main.sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            // The bond state is set before the bond-changed broadcast is sent, so a receiver that
            // reads the device's state sees it as bonded.
            shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
            main.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            ShadowLooper.idleMainLooper();
            // The PIN is what the app supplied on the device in answer to the pairing request sent
            // above.
            System.out.println("  paired, PIN given: " + new String(shadowOf(device).getPin()));
            list.getAdapter().getView(0, null, list).findViewById(R.id.btn_connect).performClick();
            ShadowLooper.idleMainLooper();
            Dialog types = ShadowDialog.getLatestDialog();
            ((ViewGroup) types.findViewById(R.id.choice_bluetooth_module_type_layout))
                    .getChildAt(BluetoothModuleType.BGM.ordinal()).performClick();
            types.findViewById(R.id.choice_bluetooth_module_type_btn_ok).performClick();
            picker.getView().findViewById(R.id.BluetoothDeviceDialogFragment_btn_finish).performClick();
            ShadowLooper.idleMainLooper();
            Dialog clocks = ShadowDialog.getLatestDialog();
            ListView clockList = clocks.findViewById(R.id.ChoiceClock_listview);
            // Likewise the clock row is chosen by BINH_ANH's ordinal within the clock list.
            clockList.getAdapter().getView(ClockType.BINH_ANH.ordinal(), null, clockList).performClick();
            clocks.findViewById(R.id.ChoiceClock_btn_ok).performClick();
            BlackBoxPrefs.BluetoothConfig config = BlackBoxPrefs.getBluetoothConfig(main);
            System.out.println("  chosen: " + config.name + " " + config.address + " type " + config.type
                    + " clock " + config.clockType + "; app restarting: " + main.isFinishing());

            // The old screen is finishing, so a fresh MainActivity is built from its intent. That
            // new screen is the one returned and used by later steps.
            MainActivity again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
            // This polls for up to 5 seconds (50 tenths).
            await(50, () -> BlackBoxPrefs.getBluetoothConfig(again).registered);
            System.out.println("  registered with the server: " + BlackBoxReplies.boxes(server));
            return again;
        }
    }

    /** The black box service the main screen started connects: the START_WORK handshake, then a ping. */
    public static class Connect implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            MainActivity main = (MainActivity) screen;
            Intent intent;
            // The queue of started services is drained in order, and intents for other services
            // are consumed and dropped. If no intent names BlackBoxService, the loop ends without
            // starting anything.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (intent.getComponent() != null
                        && BlackBoxService.class.getName().equals(intent.getComponent().getClassName())) {
                    // Flags 0 and start id 1 stand for a first, plain start of the service.
                    Robolectric.buildService(BlackBoxService.class, intent).create().startCommand(0, 1);
                    break;
                }
            }
            // This allows up to 12 seconds for the link and then 8 more for a ping. On timeout the
            // step goes on and prints whatever state it has.
            await(120, main::isBlackboxConnected);
            await(80, () -> !main.getBlackBoxData().pingLog.isEmpty());
            System.out.println("  black box: " + main.getBlackboxConnection().getConnectionState()
                    + "; box got " + box.received.size() + " frames, errors " + box.errors
                    + "; pings answered " + main.getBlackBoxData().pingLog.size());
            return main;
        }
    }

    /**
     * The meter is switched on at the box (trip 501): the app makes the trip itself and opens the meter screen; after
     * 25400 pulses (10 km at the box's factor 2540) and 10 minutes the box stops again, then switches off: the
     * wallet choice opens, the passenger pays cash and the payment screen shows the box's fare.
     */
    public static class Trip implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            MainActivity main = (MainActivity) screen;
            trip(main, box);
            System.out.println("  server got " + server.receivedTypes());
            return main;
        }
    }

    /**
     * The box sends states 1, 4 and 3 in that order, each for trip 501. Every await checks for the
     * screen or dialog the previous frame leads to, so the order matters. Worked example: 25400
     * pulses at 2540 per km gives 10 km, which the meter shows as "10.00".
     */
    public static void trip(MainActivity main, BlackBoxDevice box) throws InterruptedException {
        box.sendTripState(1, 0, 0, (short) 501);
        await(80, () -> main.getCurrentFragment() instanceof ManualTripFragment);
        System.out.println("  meter on: screen " + main.getCurrentFragment().getClass().getSimpleName());
        // The wait requires isResumed, so the passenger screen's view exists before texts reads
        // it.
        await(150, () -> main.getCurrentFragment() instanceof PassengerFragment && main.getCurrentFragment().isResumed());
        System.out.println("  trip made: screen " + main.getCurrentFragment().getClass().getSimpleName());
        box.sendTripState(4, 25400, 10, (short) 501);
        await(30, () -> texts(main).contains("10.00"));
        System.out.println("  meter (box trip " + main.getTrip().pendingCode + "): " + texts(main));
        box.sendTripState(3, 25400, 10, (short) 501);
        // The ConfirmCallback dialog is the wallet choice that payCash answers next.
        await(30, () -> main.getLastFragmentDialog() instanceof ConfirmCallback);
        System.out.println("  meter off: toast " + ShadowToast.getTextOfLatestToast());
        TripSteps.payCash(main);
        System.out.println("  screen " + main.getCurrentFragment().getClass().getSimpleName() + ": " + texts(main));
        // The OFF's confirm reaches the box on the link's own thread, so it is waited for.
        await(30, () -> box.received(BlackBoxMessageType.CONFIRM_EVENT_TRIP).size() >= 3);
        System.out.println("  trip states confirmed to the box: " + box.received(BlackBoxMessageType.CONFIRM_EVENT_TRIP).size()
                + "; errors " + box.errors);
    }

    /**
     * This gathers the visible texts of the current fragment's view. Newlines become '|' so each
     * printout stays on one line.
     */
    static String texts(MainActivity main) {
        StringBuilder texts = new StringBuilder();
        BoxRig.collect(main.getCurrentFragment().getView(), texts);
        return texts.toString().replace('\n', '|');
    }

    /**
     * The condition is checked before each 100 ms sleep and main-looper idle, so the wait is at
     * most tenths × 100 ms. On timeout it returns silently and the caller carries on.
     */
    static void await(int tenths, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < tenths && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }
}
