/*
 * Runs a SyncDialog against a local DispatchServer holding sample data, then reloads
 * SettingManager and reads each synced table back. The dialog is shown on a SearchAddressActivity
 * for a bare User, and the test pumps the main looper until the dialog is no longer showing. After
 * the test the server stops, the in-memory settings are cleared and the database helper singleton
 * is dropped, so later tests start fresh.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.search.SearchAddressActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dispatch.DispatchData;
import dispatch.DispatchServer;

/** The data sync over HTTP fills the settings that SettingManager then returns, the vehicle types, the fare tables, landmarks and acronyms. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class SyncDialogTest {

    /**
     * Created with each test instance, but only started inside the test body.
     */
    private final DispatchServer server = new DispatchServer(DispatchData.sample());

    @After
    public void stop() throws Exception {
        server.stop();
        SettingManager.clearSettings();
        RegisterSenderTest.forgetDatabase();
    }

    @Test
    public void theSyncedSettingsReplaceTheDefaults() throws Exception {
        server.start(0, 0);
        AppPreferences.setServerConfig(new ServerAddress("127.0.0.1", server.tcpPort(), server.url()));
        BaseActivity activity = Robolectric.buildActivity(SearchAddressActivity.class).setup().get();
        User driver = new User();
        driver.operatorInfo = new OperatorInfo();
        SyncDialog sync = new SyncDialog(activity, driver);
        activity.showDialogInstance(sync);
        sync.startSync();
        // Up to 500 rounds of 10 ms; the dialog closing marks the end of the sync, and if it never
        // closes the loop gives up and the assertions report what is missing.
        for (int i = 0; i < 500 && sync.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(server.calls.contains("DriverSync"));
        // The reload reads back the values the sync saved, so 5 and false here are the sample
        // server's values, not the resource defaults.
        SettingManager.reloadSettings(activity);
        assertEquals(5, SettingManager.getSettingInt(SettingManager.INVITE_NUMBER_KEY));
        assertFalse(SettingManager.getSettingBoolean(SettingManager.ENABLE_WALLET_KEY));
        assertEquals(server.data.vehicleTypes.size(), VehicleTypeDao.getAll(activity).size());
        assertEquals("7 seats", VehicleTypeDao.findById(activity, 7).seatLabel);
        // Fare tables are keyed by vehicle type: the formula stored for type 4 must equal the
        // server's entry 4 exactly.
        assertEquals(server.data.fareFormulas.get(4), QuotationTable.findByVehicleTypeId(activity, 4).formulaJson);
        assertEquals("station", AcronymDao.loadAcronymMap(activity).get("stn"));
        assertEquals("Central Station", LandmarkTable.loadLandmarks(activity).get(0).name);
        // The advertisement version is kept, so the next sync does not report the adverts as new.
        assertTrue(VersionDataTable.load(activity).advertisement > 0);
    }
}
