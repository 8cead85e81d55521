package com.peltafen.sdriver.blackbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltafen.module.blackbox.BlackBoxPrefs;
import com.peltafen.module.blackbox.BlackBoxService;
import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import blackbox.BlackBoxDevice;
import unnamed.AppPreferences;
import unnamed.CompanyDao;
import unnamed.OperatorInfo;

/**
 * Test helper: a black box in the car of the session's driver (the box stand-in), chosen in the settings as
 * the device picker saves it, and the black box service that the main screen asks Android to start, run as
 * Android would. {@link #close()} stops the service (and its IO thread) and the box.
 */
public final class BoxRig implements AutoCloseable {

    public static final String XN_CODE = "XN07";
    public static final String ADDRESS = "C4:7F:51:0A:1B:2C";
    public static final String NAME = "BB_1234_07_0";

    public final DriverSession session;
    public final BlackBoxDevice box;
    public MainActivity main;
    public ServiceController<BlackBoxService> service;

    /** A box set for the company's code and this plate, not chosen yet; the phone's company has the code. */
    public BoxRig(DriverSession session, String plate) {
        this(session, plate, NAME);
    }

    /** The same with the box's own name, whose fourth part is its module type. */
    public BoxRig(DriverSession session, String plate, String name) {
        this.session = session;
        Context context = session.context;
        OperatorInfo company = CompanyDao.getCompany(context);
        company.xnCode = XN_CODE;
        CompanyDao.saveCompany(context, company);
        box = new BlackBoxDevice(ADDRESS, name, XN_CODE, plate);
        box.install();
    }

    /**
     * The main screen after the driver chose the box in the settings: a first login (a login with a new plate
     * clears any saved box), the box saved as the device picker saves it (its module type), and the picker's
     * restart of the app, back to the main screen.
     */
    public MainActivity chooseAndLogin() throws Exception {
        MainActivity first = session.login();
        BlackBoxPrefs.BluetoothConfig config = new BlackBoxPrefs.BluetoothConfig();
        config.address = ADDRESS;
        config.name = box.name;
        config.type = (box.uart ? unnamed.BluetoothModuleType.NRF : unnamed.BluetoothModuleType.BGM).getValue();
        config.clockType = 0;
        BlackBoxPrefs.saveBluetoothConfig(session.context, config);
        AppPreferences.setBlackboxEnabled(true);
        first.restartApp();
        return restarted(first);
    }

    /** The main screen again after the app restarted itself from this one. */
    public MainActivity restarted(MainActivity from) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, from.getIntent()).setup().get();
        session.main = main;
        DriverSession.runLooper(10, () -> false);
        return main;
    }

    /** Runs the black box service the app asked Android to start; null if it asked for none. */
    public ServiceController<BlackBoxService> startService() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null
                    && BlackBoxService.class.getName().equals(intent.getComponent().getClassName())) {
                service = Robolectric.buildService(BlackBoxService.class, intent).create().startCommand(0, 1);
                return service;
            }
        }
        return null;
    }

    /** Chooses the box, logs in and connects: the START_WORK handshake, up to 12 s. */
    public MainActivity connected() throws Exception {
        chooseAndLogin();
        startService();
        DriverSession.runLooper(120, main::isBlackboxConnected);
        return main;
    }

    /** The texts of the dialog on top, joined. */
    public static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder texts = new StringBuilder();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts.toString();
    }

    public static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The texts of a view tree, shown or not (a list row outside a window). */
    public static void collectAll(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectAll(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Override
    public void close() {
        if (service != null) {
            service.destroy();
        }
        if (main != null) {
            main.getBlackboxConnection().unregister();
        }
        box.close();
    }
}
