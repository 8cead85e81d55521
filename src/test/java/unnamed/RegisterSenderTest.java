/*
 * Tests key registration and the restore by IMEI against a local DispatchServer built from sample
 * data, which is started before each test and then read back through tcpPort() and url(). The test
 * registers first with an unknown key, then with a known one, then runs the restore and checks the
 * company row it saves. Each app call answers through an ApiResponseCallback: Catch stores the
 * answer in an AtomicReference, and await pumps the main looper until it is set. After each test
 * the server stops and the database helper singleton is dropped.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.peltafen.application.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import dispatch.DispatchData;
import dispatch.DispatchServer;

/** Registration with a key over HTTP, and the restore by IMEI that saves the company row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class RegisterSenderTest {

    private DispatchServer server;

    @Before
    public void startServer() throws Exception {
        server = new DispatchServer(DispatchData.sample()).start(0, 0);
        // Points the app's stored server settings at this local server before the test body sends
        // anything.
        AppPreferences.setServerConfig(new ServerAddress("127.0.0.1", server.tcpPort(), server.url()));
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Dropping the helper here keeps this test's database out of the next test, which runs
        // under a new application.
        forgetDatabase();
    }

    /** The database helper is a singleton: the next test's application opens its own. */
    static void forgetDatabase() throws Exception {
        DriverDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).close();
        // Reflection sets the static field to null so the next getInstance builds a new helper;
        // the old one is closed first so it does not stay open.
        java.lang.reflect.Field instance = DriverDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the app's AsyncTask until its callback has answered. */
    static <T> T await(AtomicReference<T> result) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, idling the main looper each round so the
        // result the task posts there gets delivered; returns null if nothing came in time.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    @Test
    public void aKnownKeyRegistersAndTheRestoreByImeiSavesTheCompany() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        AtomicReference<RegisterSender.RegisterResponse> refused = new AtomicReference<>();
        // An unknown key must give a failed response and leave the company table empty.
        new RegisterSender(new Catch<>(refused)).register("NO-SUCH-KEY", app);
        assertFalse(await(refused).success);
        assertEquals(0, CompanyDao.countCompany(app));

        AtomicReference<RegisterSender.RegisterResponse> registered = new AtomicReference<>();
        // With a key the sample server accepts, the response succeeds and its operator field is
        // the sample company's name.
        new RegisterSender(new Catch<>(registered)).register("KEY-2026", app);
        assertTrue(await(registered).success);
        assertEquals(server.data.company.name, registered.get().operator);

        AtomicReference<Integer> restored = new AtomicReference<>();
        // This callback keeps the tag rather than the data, because the restore reports its
        // outcome as the tag.
        new RegisterByImeiTask(new ApiResponseCallback() {
            @Override
            public <T> void onResult(int tag, T data) {
                restored.set(tag);
            }
        }).register(app);
        // The cast unboxes the Integer; if await timed out it returns null and this line throws
        // instead of failing the assertion.
        assertEquals(RegisterByImeiTask.RESULT_SUCCESS, (int) await(restored));
        assertEquals(server.data.company.phone, CompanyDao.getCompany(app).phone);
    }

    /** Keeps the data a ApiResponseCallback gets. */
    static final class Catch<R> implements ApiResponseCallback {
        private final AtomicReference<R> into;

        Catch(AtomicReference<R> into) {
            this.into = into;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> void onResult(int tag, T data) {
            // The unchecked cast assumes the caller's R is the type the sender passes as data; a
            // mismatch shows up only where the value is read.
            into.set((R) data);
        }
    }
}
