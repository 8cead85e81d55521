/*
 * Checks a driver profile's round trip through the app's storage. A company and a vehicle type are
 * stored first, then a user pointing at both is replaced in and its trip number bumped. The stored
 * profile is then read back field by field. Each test starts with preferences initialised and ends
 * by clearing settings and dropping the database helper singleton, so state does not carry from
 * one test to the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Collections;

/** The driver profile saved at login is read back, with its company, vehicle type and Params fields. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserDaoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void preferences() {
        AppPreferences.initPreferences(context);
    }

    @After
    public void forgetState() throws Exception {
        // Clears the settings and closes the helper's database, then sets DriverDatabaseHelper's
        // static field instance to null by reflection, so the closed helper is no longer held
        // there when the next test calls getInstance.
        SettingManager.clearSettings();
        DriverDatabaseHelper.getInstance(context).close();
        Field instance = DriverDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void aUserSavedAtLoginIsReadBackWithItsFields() throws Exception {
        OperatorInfo company = new OperatorInfo();
        company.id = 12;
        company.name = "Taxi Hoàng Thắng";
        CompanyDao.saveCompany(context, company);
        VehicleInfo type = new VehicleInfo(4);
        type.registration = "ic_car_4";
        type.seatLabel = "4 Chỗ";
        VehicleTypeDao.saveAll(DriverDatabaseHelper.getInstance(context).openWritable(), Collections.singletonList(type));
        // release() follows openWritable(), so the handle taken for saveAll is given back before
        // UserDao uses the helper.
        DriverDatabaseHelper.getInstance(context).release();

        User user = new User();
        user.username = "driver01";
        user.password = "secret";
        user.name = "Nguyễn Văn A";
        user.email = "driver01@example.com";
        user.vehiclePlate = "29A-12345";
        user.driverCode = "D01";
        user.watchKm = 120;
        // outWorking and active get opposite values, so a mix-up between the two flags fails the
        // checks on isOutWorking and isActive.
        user.setOutWorking(true);
        user.setActive(false);
        user.tripNo = 5;
        user.blackboxBookId = 77;
        user.updateDate = 1000L;
        user.operatorInfo = company;
        user.vehicleInfo = type;
        assertTrue(UserDao.replaceUser(context, user) > 0);
        // Called with 0 after tripNo 5 was saved, the increment must succeed; readUser then gives
        // tripNo 6, so the stored number went up by one.
        assertTrue(UserDao.incrementTripNumber(context, user, 0));

        User read = UserDao.readUser(context);
        assertEquals("driver01", read.username);
        assertEquals("secret", read.password);
        assertEquals("Nguyễn Văn A", read.name);
        // The profile screen shows the stored email.
        assertEquals("driver01@example.com", read.email);
        assertEquals("29A-12345", read.vehiclePlate);
        assertEquals("D01", read.driverCode);
        assertEquals(120, read.watchKm);
        assertTrue(read.isOutWorking());
        assertFalse(read.isActive());
        assertEquals(6, read.tripNo);
        assertEquals(77, read.blackboxBookId);
        assertEquals("Taxi Hoàng Thắng", read.operatorInfo.name);
        assertEquals(4, read.vehicleInfo.vehicleType);
        assertEquals("4 Chỗ", read.vehicleInfo.seatLabel);
    }
}
