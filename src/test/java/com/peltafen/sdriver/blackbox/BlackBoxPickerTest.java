/*
 * Walks the Bluetooth device picker from search to saved choice. Found devices are broadcast to
 * the app, the box is paired and chosen with a module type and a clock, and the saved config, the
 * app's restart and the box's registration with the server are checked. A second test checks that
 * pressing back on the picker reports a cancel to the callback given to it. picker() finds the
 * picker among the main screen's fragments.
 */
package com.peltafen.sdriver.blackbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.peltafen.module.blackbox.BlackBoxPrefs;
import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dispatch.BlackBoxReplies;
import unnamed.BluetoothDeviceDialogFragment;
import unnamed.BluetoothModuleType;
import unnamed.ClockType;
import unnamed.R;

/** The device picker finds, pairs and chooses the box with its module type and clock; the box is registered. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class BlackBoxPickerTest {

    @Test
    public void theBoxIsFoundPairedChosenAndRegistered() throws Exception {
        try (DriverSession session = new DriverSession(); BoxRig rig = new BoxRig(session, session.driver.plate)) {
            MainActivity main = session.login();
            main.showBluetoothDialog();
            ShadowLooper.idleMainLooper();
            // Advances the main looper by 2 seconds so delayed work posted when the dialog opened
            // runs. By then the adapter must be discovering.
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            assertTrue("no search started", adapter.isDiscovering());
            BluetoothDeviceDialogFragment picker = picker(main);

            // A device without a name is not a box: the name filter leaves it out.
            BluetoothDevice unnamed = adapter.getRemoteDevice("11:22:33:44:55:66");
            // The extra device is given an LE type but no name, so only the name can keep it out
            // of the list.
            shadowOf(unnamed).setType(BluetoothDevice.DEVICE_TYPE_LE);
            main.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, unnamed));
            rig.box.advertise(main);
            // The finished broadcast comes after both devices were found, so the list is complete
            // when it is read.
            main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            ShadowLooper.idleMainLooper();
            ListView list = picker.getView().findViewById(R.id.setting_paired_listview);
            // One row means the unnamed device was left out and only the box is listed.
            assertEquals(1, list.getAdapter().getCount());
            View row = list.getAdapter().getView(0, null, list);
            // The row is built from the adapter with no recycled view, and its address text must
            // be the box's address.
            assertEquals(BoxRig.ADDRESS, ((android.widget.TextView) row.findViewById(R.id.tv_address)).getText().toString());

            // Pair: the stack asks for the PIN, then reports the bond.
            row.findViewById(R.id.btn_pair).performClick();
            BluetoothDevice device = adapter.getRemoteDevice(BoxRig.ADDRESS);
            main.sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            // The bond state is set before the bond-changed broadcast, so the app reads BONDED
            // when it handles it.
            shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
            main.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            ShadowLooper.idleMainLooper();
            // The PIN the app gave the device must equal the UTF-8 bytes of the BLUETOOTH_PIN
            // string.
            assertArrayEquals(main.getString(R.string.BLUETOOTH_PIN).getBytes(StandardCharsets.UTF_8), shadowOf(device).getPin());

            // Choose it, with its module type (BGM, from the name's fourth part), then the clock.
            list.getAdapter().getView(0, null, list).findViewById(R.id.btn_connect).performClick();
            ShadowLooper.idleMainLooper();
            Dialog types = ShadowDialog.getLatestDialog();
            ViewGroup options = types.findViewById(R.id.choice_bluetooth_module_type_layout);
            // The option is picked by the BGM enum's ordinal, which relies on the layout's
            // children following the enum's order.
            options.getChildAt(BluetoothModuleType.BGM.ordinal()).performClick();
            types.findViewById(R.id.choice_bluetooth_module_type_btn_ok).performClick();
            // Finishing the picker opens the clock dialog, taken next as the latest dialog.
            picker.getView().findViewById(R.id.BluetoothDeviceDialogFragment_btn_finish).performClick();
            ShadowLooper.idleMainLooper();
            Dialog clocks = ShadowDialog.getLatestDialog();
            ListView clockList = clocks.findViewById(R.id.ChoiceClock_listview);
            // The clock row is also chosen by ordinal, and the saved clockType below is compared
            // with that same ordinal.
            clockList.getAdapter().getView(ClockType.BINH_ANH.ordinal(), null, clockList).performClick();
            clocks.findViewById(R.id.ChoiceClock_btn_ok).performClick();

            // The saved config must hold the box's address and name, the BGM module value and the
            // BINH_ANH ordinal.
            BlackBoxPrefs.BluetoothConfig config = BlackBoxPrefs.getBluetoothConfig(main);
            assertEquals(BoxRig.ADDRESS, config.address);
            assertEquals(BoxRig.NAME, config.name);
            assertEquals(BluetoothModuleType.BGM.getValue(), config.type);
            assertEquals(ClockType.BINH_ANH.ordinal(), config.clockType);
            // Saving the choice restarts the app, so the old main screen must be finishing.
            assertTrue("the app did not restart", main.isFinishing());

            // After the restart the main screen registers the box with the server.
            MainActivity again = rig.restarted(main);
            // Waits, with a bound of 50, until the restarted screen marks the saved box as
            // registered.
            DriverSession.runLooper(50, () -> BlackBoxPrefs.getBluetoothConfig(again).registered);
            // The server's box map, keyed by address, must hold the box's name.
            assertEquals(BoxRig.NAME, BlackBoxReplies.boxes(session.server).get(BoxRig.ADDRESS));
            assertTrue("not marked registered", BlackBoxPrefs.getBluetoothConfig(again).registered);
        }
    }

    @Test
    public void backOnThePickerTellsItsCallerItWasCancelled() throws Exception {
        // The rig is created here although the box is never connected.
        try (DriverSession session = new DriverSession(); BoxRig rig = new BoxRig(session, session.driver.plate)) {
            MainActivity main = session.login();
            List<String> heard = new ArrayList<>();
            // The callback records each event in order, so the exact list below also proves
            // onComplete never ran and onCancel ran once.
            main.showDialogAndGetTag(BluetoothDeviceDialogFragment.newInstance(new BluetoothDeviceDialogFragment.DialogCallback() {
                @Override
                public void onCancel() {
                    heard.add("cancel");
                }

                @Override
                public void onComplete() {
                    heard.add("complete");
                }
            }));
            ShadowLooper.idleMainLooper();
            // Back is pressed on the picker's own dialog, not on the activity.
            picker(main).getDialog().onBackPressed();
            ShadowLooper.idleMainLooper();
            assertEquals(Arrays.asList("cancel"), heard);
        }
    }

    /**
     * Returns the first BluetoothDeviceDialogFragment among the main screen's fragments. When none
     * is there, it throws AssertionError, so the test fails with a message instead of a null
     * pointer.
     */
    static BluetoothDeviceDialogFragment picker(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BluetoothDeviceDialogFragment) {
                return (BluetoothDeviceDialogFragment) fragment;
            }
        }
        throw new AssertionError("no device picker");
    }
}
