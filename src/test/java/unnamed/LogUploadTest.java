package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.LogFtpServer;
import com.peltafen.sdriver.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dispatch.SettingsReplies;

/** Log upload to a real FTP server (the app's log-server setting points at it): from the settings screen and on server command 46. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class LogUploadTest {

    /** The files in the day folders under the given log folder. */
    static List<String> logFiles(File root) {
        List<String> names = new ArrayList<>();
        File[] days = root.listFiles();
        for (int i = 0; days != null && i < days.length; i++) {
            File[] files = days[i].listFiles();
            for (int j = 0; files != null && j < files.length; j++) {
                names.add(days[i].getName() + "/" + files[j].getName());
            }
        }
        return names;
    }

    /** The files under the log folder (day folder / name) whose text holds the marker. */
    static List<String> filesWith(File root, String marker) {
        List<String> found = new ArrayList<>();
        for (String name : logFiles(root)) {
            try {
                if (new String(Files.readAllBytes(new File(root, name).toPath()), StandardCharsets.UTF_8).contains(marker)) {
                    found.add(name);
                }
            } catch (IOException e) {
                // Deleted while listed.
            }
        }
        return found;
    }

    /** The app logs a line and flushes its buffer to today's log file; returns that file. */
    static String writeLog(File local, String marker) throws IOException {
        LogUtils.logDebug(marker);
        LogUtils.flushPending();
        List<String> files = filesWith(local, marker);
        assertEquals("no log file written", 1, files.size());
        return files.get(0);
    }

    @Test
    public void logFoldersReachTheFtpServerAndAreDeletedLocallyFromSettingsAndOnCommand46() throws Exception {
        try (DriverSession session = new DriverSession(); LogFtpServer ftp = new LogFtpServer()) {
            // The phone's storage is mounted, so the app writes its log files.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // Each test has its own storage folder: drop the log file an earlier test's app opened.
            LogUtils.logFile = null;
            MainActivity main = session.login();
            String folder = UiUtils.getLogFolderName(main);
            File local = new File(Environment.getExternalStorageDirectory(), folder);
            File remote = new File(ftp.home, folder);
            User user = main.getDriverUser();

            // From the settings screen: the remote names start with the company id and the vehicle number.
            String sent = writeLog(local, "upload from the settings screen");
            SettingsScreenTest.openSettings(main);
            main.findViewById(R.id.setting_sent_report_error).performClick();
            // Done when the upload has logged out.
            DriverSession.runLooper(100, () -> filesWith(local, "upload from the settings screen").isEmpty() && ftp.logins() == 0);
            String[] part = sent.split("/");
            assertEquals(Collections.singletonList(part[0] + "/" + user.operatorInfo.id + "_" + user.vehicleNo + "_" + part[1]),
                    filesWith(remote, "upload from the settings screen"));
            assertEquals("the sent log stays on the phone", 0, filesWith(local, "upload from the settings screen").size());

            // Server command 46: the remote names start with the driver's user name and code.
            sent = writeLog(local, "upload the server asked for");
            // The app's link may be between connections (the main screen connects again after login): the
            // server asks again until an upload has run.
            for (int i = 0; i < 5 && !filesWith(local, "upload the server asked for").isEmpty(); i++) {
                SettingsReplies.requestLogs(session.server, session.driver.user);
                DriverSession.runLooper(50, () -> filesWith(local, "upload the server asked for").isEmpty() && ftp.logins() == 0);
            }
            part = sent.split("/");
            assertEquals("on the server: " + logFiles(remote),
                    Collections.singletonList(part[0] + "/" + session.driver.user + "_" + user.driverCode + "_" + part[1]),
                    filesWith(remote, "upload the server asked for"));
            assertEquals("the sent log stays on the phone", 0, filesWith(local, "upload the server asked for").size());
        }
    }

    @Test
    public void aRefusedFtpLoginKeepsTheLogsOnThePhone() throws Exception {
        try (DriverSession session = new DriverSession(); LogFtpServer ftp = new LogFtpServer()) {
            AppPreferences.setLogServer(new FtpServerConfig("127.0.0.1", ftp.port, LogFtpServer.USER, "not-the-password"));
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // Each test has its own storage folder: drop the log file an earlier test's app opened.
            LogUtils.logFile = null;
            MainActivity main = session.login();
            File local = new File(Environment.getExternalStorageDirectory(), UiUtils.getLogFolderName(main));
            String kept = writeLog(local, "kept when the server refuses");
            SettingsScreenTest.openSettings(main);
            main.findViewById(R.id.setting_sent_report_error).performClick();
            DriverSession.runLooper(50, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Lỗi khi gửi file"));
            assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Lỗi khi gửi file"));
            assertEquals(Collections.singletonList(kept), filesWith(local, "kept when the server refuses"));
            assertEquals(new ArrayList<String>(), logFiles(ftp.home));
        }
    }
}
