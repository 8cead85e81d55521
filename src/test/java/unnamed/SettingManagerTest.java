package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Collections;

/** Settings: resource defaults, then the values saved by the data sync, then in-memory overrides. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class SettingManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void forgetState() throws Exception {
        SettingManager.clearSettings();
        DriverDatabaseHelper.getInstance(context).close();
        Field instance = DriverDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void aSettingReadsItsResourceDefaultUntilASyncedValueReplacesIt() throws Exception {
        SettingManager.reloadSettings(context);
        int byDefault = context.getResources().getInteger(R.integer.INVITE_NUMBER);
        assertEquals(byDefault, SettingManager.getSettingInt(SettingManager.INVITE_NUMBER_KEY));

        // The sync saves the server's value: it counts at once and again after the next start.
        ConfigValue synced = new ConfigValue(SettingManager.INVITE_NUMBER_KEY, byDefault + 2, ConfigValue.DataType.INT);
        SettingDao.saveAll(DriverDatabaseHelper.getInstance(context).openWritable(),
                Collections.singletonList(synced), SettingManager.getAllSettings());
        DriverDatabaseHelper.getInstance(context).release();
        assertEquals(byDefault + 2, SettingManager.getSettingInt(SettingManager.INVITE_NUMBER_KEY));
        SettingManager.reloadSettings(context);
        assertEquals(byDefault + 2, SettingManager.getSettingInt(SettingManager.INVITE_NUMBER_KEY));
        // A setting the server did not send keeps its default.
        assertEquals(context.getResources().getBoolean(R.bool.ENABLE_WALLET),
                SettingManager.getSettingBoolean(SettingManager.ENABLE_WALLET_KEY));

        // putConfig overrides the parsed setting in memory until the settings are reloaded.
        SettingManager.FarVehicleConfig debug = new SettingManager.FarVehicleConfig();
        debug.lostTime = 42;
        SettingManager.putConfig(SettingManager.FAR_VEHICLE_CONFIG_KEY, debug);
        assertEquals(42, SettingManager.getFarVehicleConfig().lostTime);
        SettingManager.reloadSettings(context);
        assertNotSame(debug, SettingManager.getFarVehicleConfig());
    }
}
