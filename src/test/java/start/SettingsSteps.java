/*
 * Drives the settings screen, the developer menu and the log upload of MainActivity as Step
 * classes, each of which acts through views or menu items and then runs the looper so the
 * resulting screen changes take effect. The two upload steps share upload, which writes a unique
 * marker line to the log, lists the phone's log files, starts the upload in its own way, waits
 * until the FTP server holds that many more files and prints both sides. The FTP server sits in a
 * static field that the first upload creates and later uploads reuse. files and holding read the
 * two-level log folder layout that both the phone folder and the server folder use.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peltafen.base.menu.NavigationItem;
import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.LogFtpServer;
import com.peltafen.sdriver.main.MainActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import dispatch.DispatchServer;
import dispatch.SettingsReplies;
import unnamed.AppPreferences;
import unnamed.LogFileScreensTest;
import unnamed.LogUtils;
import unnamed.R;
import unnamed.SettingManager;
import unnamed.UiUtils;

/** Start steps for the settings screen, the developer menu and the log upload. */
public final class SettingsSteps {

    private SettingsSteps() {
    }

    /** The FTP log server the upload steps use, started by the first of them. */
    static LogFtpServer ftp;

    /** Drawer entry 6: the settings screen. */
    public static class OpenSettings implements Step {
        /**
         * Scans the drawer adapter for the NavigationItem with id 6 and clicks it by position with
         * a null view; there is no break, so every matching row is clicked.
         */
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            ListView list = screen.findViewById(R.id.drawer_list);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (((NavigationItem) list.getAdapter().getItem(i)).id == 6) {
                    list.performItemClick(null, i, i);
                }
            }
            // Idles the main looper so the fragment switch runs before the current fragment is
            // printed.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            System.out.println("screen: " + ((MainActivity) screen).getCurrentFragment().getClass().getSimpleName());
            return screen;
        }
    }

    /** Taps "keep the screen on" on the settings screen. */
    public static class KeepScreenOn implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) {
            screen.findViewById(R.id.setting_screen_on_btn).performClick();
            System.out.println("keep screen: " + AppPreferences.getKeepScreenMode());
            return screen;
        }
    }

    /** Taps the data sync on the settings screen. */
    public static class SyncData implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            // Records the call count first so that only the calls caused by this tap are printed;
            // if none arrive before the wait ends, the printed sublist is empty.
            int before = server.calls.size();
            screen.findViewById(R.id.setting_sync_data_btn).performClick();
            DriverSession.runLooper(50, () -> server.calls.size() > before);
            System.out.println("server calls: " + server.calls.subList(before, server.calls.size()));
            return screen;
        }
    }

    /** The toolbar's developer item: a wrong password, then the one the dialog checks. */
    public static class DeveloperMenu implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            // The expected password comes from the settings store; right + "0" always differs from
            // it, so the first pass gives the wrong-password result and the second the right one.
            String right = SettingManager.getSettingString(SettingManager.DEVELOPER_PW_KEY);
            for (String password : new String[]{right + "0", right}) {
                // Each pass reopens the dialog from the toolbar, since the previous pass's OK tap
                // acts on the dialog shown then.
                shadowOf(screen).clickMenuItem(R.id.menu_developer);
                DriverSession.runLooper(3, () -> false);
                // The dialog is fetched as the latest shown one after the looper ran, so the
                // password box and OK button are looked up in that dialog.
                Dialog dialog = ShadowDialog.getLatestDialog();
                ((EditText) dialog.findViewById(R.id.zdebug_password_input)).setText(password);
                dialog.findViewById(R.id.zdebug_password_ok).performClick();
                DriverSession.runLooper(3, () -> false);
                System.out.println("password " + (password.equals(right) ? "right" : "wrong") + ": "
                        + ((MainActivity) screen).getCurrentFragment().getClass().getSimpleName()
                        + ", toast: " + ShadowToast.getTextOfLatestToast());
            }
            return screen;
        }
    }

    /** From the developer menu: the debug IP screen. */
    public static class DebugIp implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            screen.findViewById(R.id.zdebug_btn_ip).performClick();
            DriverSession.runLooper(3, () -> false);
            return screen;
        }
    }

    /** The back key (from the debug IP screen it stores the shown address and returns to the developer menu). */
    public static class Back implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            screen.onBackPressed();
            DriverSession.runLooper(3, () -> false);
            System.out.println("screen: " + ((MainActivity) screen).getCurrentFragment().getClass().getSimpleName());
            return screen;
        }
    }

    /**
     * Lists files exactly two levels below root as "folder/file", e.g. d1 holding a.txt gives
     * "d1/a.txt". A missing root, or an entry that is a file rather than a folder, gives null from
     * listFiles and is skipped, so the list can be empty.
     */
    static List<String> files(File root) {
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

    /**
     * Reads each listed file whole as UTF-8 and keeps the relative names whose text contains
     * marker.
     */
    static List<String> holding(File root, String marker) throws Exception {
        List<String> found = new ArrayList<>();
        for (String name : files(root)) {
            if (new String(java.nio.file.Files.readAllBytes(new File(root, name).toPath()), "UTF-8").contains(marker)) {
                found.add(name);
            }
        }
        return found;
    }

    static void upload(Activity screen, Runnable start) throws Exception {
        // Mounts external storage before the server starts, and only on the first upload, so later
        // uploads share the same server and its home folder.
        if (ftp == null) {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ftp = new LogFtpServer();
        }
        String folder = UiUtils.getLogFolderName(screen);
        File local = new File(Environment.getExternalStorageDirectory(), folder);
        File remote = new File(ftp.home, folder);
        // nanoTime makes the marker unique per call, so holding finds only this call's line and
        // not one from an earlier upload.
        String marker = "a log line before upload " + System.nanoTime();
        LogUtils.logDebug(marker);
        // The marker is flushed to disk before listing, so before already includes the file that
        // holds it.
        LogUtils.flushPending();
        List<String> before = files(local);
        System.out.println("phone's log files: " + before);
        // Files left on the server by earlier uploads are counted so the wait measures only new
        // arrivals; e.g. 2 already there and 3 local files waits for 5.
        int arrived = files(remote).size();
        start.run();
        DriverSession.runLooper(100, () -> files(remote).size() >= arrived + before.size());
        // Extra looper time after the count is reached lets the upload's remaining steps finish
        // before the phone folder is listed again.
        DriverSession.runLooper(5, () -> false);
        System.out.println("on the FTP server (user " + LogFtpServer.USER + "): " + files(remote));
        System.out.println("phone's log files after: " + files(local) + ", holding the uploaded line: " + holding(local, marker));
    }

    /** "Send logs" on the settings screen, to an FTP server the app's log-server setting points at. */
    public static class UploadLogs implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            upload(screen, () -> screen.findViewById(R.id.setting_sent_report_error).performClick());
            return screen;
        }
    }

    /** The server sends command 46 (REQUEST_SEND_LOG) to the driver's app. */
    public static class RequestLogs implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            // Runnable.run cannot throw checked exceptions, so a failure of the server request is
            // rethrown as IllegalStateException.
            upload(screen, () -> {
                try {
                    SettingsReplies.requestLogs(server, input.getProperty("user"));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            return screen;
        }
    }

    /**
     * From the developer menu: the log tools, then the log-file loader, which lists the trips in the app's log files
     * (a trip log of an hour ago is put in the app's log folder first, as LogFileScreensTest does); the first trip is
     * opened and its statistics printed.
     */
    public static class LogFiles implements Step {
        @Override
        public Activity run(Activity screen, DispatchServer server, Properties input) throws Exception {
            // One hour earlier in milliseconds; the day folder and the file name are both
            // formatted from this time, so the written trip log lands where the loader looks by
            // date.
            long started = System.currentTimeMillis() - 3600_000L;
            File day = new File(new File(Environment.getExternalStorageDirectory(), UiUtils.getLogFolderName(screen)),
                    LogUtils.dayFormat.format(started));
            day.mkdirs();
            LogFileScreensTest.writeTripLog(new File(day, LogUtils.fileNameFormat.format(started) + ".txt"));
            screen.findViewById(R.id.zdebug_btn_log_tools).performClick();
            DriverSession.runLooper(3, () -> false);
            screen.findViewById(R.id.zdebug_btn_load_log).performClick();
            DriverSession.runLooper(3, () -> false);
            // The first two taps move through the developer menu to the loader, and this one
            // starts the load that fills zdebug_log_list.
            screen.findViewById(R.id.zdebug_log_load_btn).performClick();
            ListView list = screen.findViewById(R.id.zdebug_log_list);
            DriverSession.runLooper(50, () -> list.getAdapter() != null);
            System.out.println("trips listed: " + (list.getAdapter() == null ? 0 : list.getAdapter().getCount()));
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // Each row is built by calling the adapter's getView with no recycled view and is
                // cast to TextView, so this relies on the rows being plain TextViews.
                System.out.println("  " + ((TextView) list.getAdapter().getView(i, null, list)).getText());
            }
            if (list.getAdapter() != null && list.getAdapter().getCount() > 0) {
                // Opens the first listed trip only when the list has rows, using the same getView
                // result as the clicked view.
                list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
                DriverSession.runLooper(5, () -> false);
                System.out.println("first trip opened: " + LogFileScreensTest.tripStats((MainActivity) screen));
            }
            return screen;
        }
    }
}
