/*
 * Gathers network traffic figures for the device and for single app uids from two sources:
 * TrafficStats counters that run since the device booted, and NetworkStatsManager summaries over a
 * chosen time window on API 23 and up. The ForContext variants read the first SIM's subscriber id
 * and pass it to the matching subscriber query. Windowed queries need usage access, which
 * checkNetworkPermission tests and, when it is missing, asks for in a dialog. getTrafficRates ties
 * these together, picking the windowed or the boot-time source and returning megabyte figures.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.SdkLevel;

public class TrafficStatsHelper {
    // Lấy thông tin tên gói ứng dụng
    public static int getPackageUid(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        // Stays -1 when the package is not installed; the NameNotFoundException is only logged, so
        // callers must check for -1.
        int applicationUid = -1;
        try {
            applicationUid = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_META_DATA).applicationInfo.uid;
        } catch (NameNotFoundException e) {
            String sb = TrafficStatsHelper.class.getSimpleName() +
                    " - getPackageUid " +
                    "Không tìm thấy package: " + e.getMessage();
            LogUtils.logDebug(sb);
        }
        return applicationUid;
    }

    // Kiểm tra ứng dụng có tồn tại trên thiết bị di động hay không
    public static boolean isPackageExists(Context context, String packageName) {
        // A null context or empty name returns false without asking the PackageManager; a
        // NameNotFoundException also yields false.
        boolean isExists = false;
        if (context != null && !TextUtils.isEmpty(packageName)) {
            try {
                context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
                isExists = true;
            } catch (NameNotFoundException e) {
                String sb = TrafficStatsHelper.class.getSimpleName() +
                        " - isExistsPackage " +
                        "Không tìm thấy package: " + e.getMessage();
                LogUtils.logDebug(sb);
            }
        } else {
            isExists = false;
        }
        return isExists;
    }

    /**
     * Dung lượng received thực sử dụng từ restart
     */
    public static long getWifiRxBytes() {
        // Wi-Fi bytes are derived as total minus mobile, so all non-mobile traffic lands here;
        // e.g. 500 total and 200 mobile gives 300.
        return TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes();
    }

    //Dung luong mobile tx thuc su dung tu restart
    public static long getMobileTxBytes() {
        return TrafficStats.getMobileTxBytes();
    }

    /**
     * Dung lượng tx thực sự sử dụng từ lần restart
     */
    public static long getTotalTxBytes() {
        return TrafficStats.getTotalTxBytes();
    }

    /**
     * Dung lượng wifi tx thật sự sử dụng từ theo lần restart
     */
    public static long getWifiTxBytes() {
        // Same derivation as the receive figure: total sent minus mobile sent.
        return TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Intent getUsageAccessIntent() {
        // Opens the system screen where the user grants the usage access that the
        // NetworkStatsManager queries below depend on.
        return new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
    }

    /**
     * Dung lượng received thực sử dụng từ restart
     */
    public static long getMobileRxBytes() {
        return TrafficStats.getMobileRxBytes();
    }

    /**
     * Dung lượng tổng received thực sự sử dụng từ restart
     */
    public static long getTotalRxBytes() {
        return TrafficStats.getTotalRxBytes();
    }

    //Dung ham getUidRxBytes() & getUidTxBytes()
    public static long getUidRxBytes(int uid) {
        return TrafficStats.getUidRxBytes(uid);
    }

    public static long getUidTxBytes(int uid) {
        return TrafficStats.getUidTxBytes(uid);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static long getSubscriberRxBytes(NetworkStatsManager manager, String subscriberId, long startTime, long endTime) {
        // Truy vấn tổng hợp dữ liệu theo thời gian từ hồi phục dịch vụ điện thoại
        try {
            // Sums mobile traffic for the whole device in the window; a RemoteException falls
            // through to return -1, which callers must tell apart from zero traffic.
            final NetworkStats.Bucket bucket = manager.querySummaryForDevice(
                    ConnectivityManager.TYPE_MOBILE, subscriberId, startTime, endTime);
            return bucket.getRxBytes();
        } catch (RemoteException e) {
        }
        return -1;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static long getSubscriberTxBytes(NetworkStatsManager manager, String subscriberId, long startTime, long endTime) {
        // Truy vấn tổng hợp dữ liệu theo thời gian từ hồi phục dịch vụ điện thoại
        try {
            // Same device-wide query as the receive variant but reads sent bytes; -1 again marks a
            // failed query.
            final NetworkStats.Bucket bucket = manager.querySummaryForDevice(
                    ConnectivityManager.TYPE_MOBILE, subscriberId, startTime, endTime);
            return bucket.getTxBytes();
        } catch (RemoteException e) {
        }
        return -1;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static long getSubscriberRxBytesForContext(Context context, NetworkStatsManager manager, long startTime, long endTime) {
        // The subscriber id comes from the first SIM; if it cannot be read, an empty string is
        // passed on.
        return getSubscriberRxBytes(manager, getSubscriberId2(context, 0), startTime, endTime);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static long getSubscriberTxBytesForContext(Context context, NetworkStatsManager manager, long startTime, long endTime) {
        return getSubscriberTxBytes(manager, getSubscriberId2(context, 0), startTime, endTime);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static long getWifiRxBytesSummary(NetworkStatsManager manager, long startTime, long endTime) {
        // Truy vấn tổng hợp dữ liệu theo thời gian từ hồi phục dịch vụ wifi
        try {
            // Wi-Fi summaries are queried with an empty subscriber id; a RemoteException again
            // returns -1.
            final NetworkStats.Bucket bucket = manager.querySummaryForDevice(
                    ConnectivityManager.TYPE_WIFI, "", startTime, endTime);
            return bucket.getRxBytes();
        } catch (RemoteException e) {
        }
        return -1;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static long getWifiTxBytesSummary(NetworkStatsManager manager, long startTime, long endTime) {
        // Truy vấn tổng hợp dữ liệu theo thời gian từ hồi phục dịch vụ wifi
        try {
            final NetworkStats.Bucket bucket = manager.querySummaryForDevice(
                    ConnectivityManager.TYPE_WIFI, "", startTime, endTime);
            return bucket.getTxBytes();
        } catch (RemoteException e) {
        }
        return -1;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static long getUidRxBytesForSubscriber(NetworkStatsManager manager, String subscriberId, int uid, long startTime, long endTime) {
        NetworkStats networkStats = null;
        // Unlike the device-wide queries, a failure here returns the running total reached so far,
        // not -1.
        long UidRxBytes = 0;
        try {
            // Truy vấn tổng hợp dữ liệu theo thời gian từ hồi phục dịch vụ điện thoại
            networkStats = manager.querySummary(ConnectivityManager.TYPE_MOBILE, subscriberId, startTime, endTime);
            // querySummary yields buckets split by uid, so the loop walks every bucket and adds
            // only those whose uid matches.
            do {
                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                networkStats.getNextBucket(bucket);
                if (bucket.getUid() == uid) {
                    UidRxBytes += bucket.getRxBytes();
                }
            } while (networkStats.hasNextBucket());
        } catch (RemoteException ex) {
            String sb = TrafficStatsHelper.class.getSimpleName() +
                    " - " + ex.getMessage();
            LogUtils.logDebug(sb);
        } finally {
            // The NetworkStats result is closed in finally, so it is released whether the query
            // and loop succeed or throw.
            if (networkStats != null) {
                networkStats.close();
            }
        }
        return UidRxBytes;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static long getUidTxBytesForSubscriber(NetworkStatsManager manager, String subscriberId, int uid, long startTime, long endTime) {
        NetworkStats networkStats = null;
        long UidTxBytes = 0;
        try {
            // Truy vấn tổng hợp dữ liệu theo thời gian từ hồi phục dịch vụ điện thoại
            networkStats = manager.querySummary(ConnectivityManager.TYPE_MOBILE, subscriberId, startTime, endTime);
            // Same walk as the receive variant, summing the sent bytes of matching buckets.
            do {
                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                networkStats.getNextBucket(bucket);
                if (bucket.getUid() == uid) {
                    UidTxBytes += bucket.getTxBytes();
                }
            } while (networkStats.hasNextBucket());
        } catch (RemoteException ex) {
            String sb = TrafficStatsHelper.class.getSimpleName() +
                    " - " + ex.getMessage();
            LogUtils.logDebug(sb);
        } finally {
            if (networkStats != null) {
                networkStats.close();
            }
        }
        return UidTxBytes;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static long getUidRxBytesForContext(Context context, NetworkStatsManager manager, int uid, long startTime, long endTime) {
        // Reads the first SIM's subscriber id before the per-uid mobile query.
        return getUidRxBytesForSubscriber(manager, getSubscriberId2(context, 0), uid, startTime, endTime);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static long getUidTxBytesForContext(Context context, NetworkStatsManager manager, int uid, long startTime, long endTime) {
        return getUidTxBytesForSubscriber(manager, getSubscriberId2(context, 0), uid, startTime, endTime);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static long getUidWifiRxBytes(NetworkStatsManager manager, int uid, long startTime, long endTime) {
        NetworkStats networkStats = null;
        long UidRxBytes = 0;
        try {
            // Truy vấn tổng hợp dữ liệu theo thời gian từ hồi phục dịch vụ wifi
            networkStats = manager.querySummary(ConnectivityManager.TYPE_WIFI, "", startTime, endTime);
            do {
                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                networkStats.getNextBucket(bucket);
                if (bucket.getUid() == uid) {
                    UidRxBytes += bucket.getRxBytes();
                }
            } while (networkStats.hasNextBucket());
        } catch (RemoteException ex) {
            String sb = TrafficStatsHelper.class.getSimpleName() +
                    " - " + ex.getMessage();
            LogUtils.logDebug(sb);
        } finally {
            if (networkStats != null) {
                networkStats.close();
            }
        }
        return UidRxBytes;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static long getUidWifiTxBytes(NetworkStatsManager manager, int uid, long startTime, long endTime) {
        NetworkStats networkStats = null;
        long UidTxBytes = 0;
        try {
            // Truy vấn tổng hợp dữ liệu theo thời gian từ hồi phục dịch vụ wifi
            networkStats = manager.querySummary(ConnectivityManager.TYPE_WIFI, "", startTime, endTime);
            // Sums sent bytes of buckets owned by uid; for example, buckets of 100 and 250 bytes
            // for that uid give 350.
            do {
                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                networkStats.getNextBucket(bucket);
                if (bucket.getUid() == uid) {
                    UidTxBytes += bucket.getTxBytes();
                }
            } while (networkStats.hasNextBucket());
        } catch (RemoteException ex) {
            String sb = TrafficStatsHelper.class.getSimpleName() +
                    " - " + ex.getMessage();
            LogUtils.logDebug(sb);
        } finally {
            if (networkStats != null) {
                networkStats.close();
            }
        }
        return UidTxBytes;
    }

    public static String getSubscriberId2(Context context, int simType) {
        try {
            // Only simType 0 is handled, by reading the TelephonyManager subscriber id; any other
            // value, or any exception thrown while reading it, gives an empty string.
            if (simType == 0) {
                final TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                return tm.getSubscriberId();
            }
        } catch (Exception ex) {
            String sb = TrafficStatsHelper.class.getSimpleName() +
                    " - " + ex.getMessage();
            LogUtils.logDebug(sb);
        }
        return "";
    }

    public static boolean checkNetworkPermission(final BaseActivity activity, boolean isOnline) {
        // The check applies only on API 23 and up while online; otherwise true is returned and no
        // dialog appears.
        if (SdkLevel.isAtLeastM() && isOnline) {
            if (!hasUsageAccessPermission(activity)) {
                //  tài khoản không có quyền truy cập lịch sử sử dụng network (dữ liệu, wifi)
                //  Vui lòng cho phép access để hiển thị số liệu trên dashboard
                SimpleDialog.Builder dialogBuilder = new SimpleDialog.Builder();
                // The dialog cannot be cancelled, and its settings button click goes to a
                // BaseActivityClickListener built on the activity; returning false tells the
                // caller that access is still missing.
                dialogBuilder.setContent(
                        R.string.main_alert_read_history_network_permission)
                        .setButtonText(R.string.btn_setting)
                        .setOnClickListener(new BaseActivityClickListener(activity))
                        .setCancelable(false)
                        .show(activity);
                return false;
            }
        }
        return true;
    }

    @TargetApi(23)
    public static boolean hasUsageAccessPermission(Context context) {
        boolean isAllow = false;

        // Below API 23 access is assumed to be available
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }

        final PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        if (intent.resolveActivity(packageManager) == null) {
            // No usage access settings screen: assume access is available
            return true;
        }

        AppOpsManager appOpsManager = (AppOpsManager) context
                .getSystemService(Context.APP_OPS_SERVICE);
        // A missing AppOpsManager is treated as no access.
        if (appOpsManager == null) {
            return false;
        }
        // The mode is checked for the get_usage_stats op under this app's uid and package; only
        // MODE_ALLOWED counts, so a default or ignored mode gives false.
        int mode = appOpsManager.checkOpNoThrow(
                "android:get_usage_stats",
                android.os.Process.myUid(), context.getPackageName());
        isAllow = mode == AppOpsManager.MODE_ALLOWED;
        return isAllow;
    }

    public static Pair<Float, Float> getTrafficRates(BaseActivity activity, boolean isOnline) {
        // The app's own uid scopes both branches to this app's traffic; if the lookup fails it is
        // -1.
        int appUid = TrafficStatsHelper.getPackageUid(activity, activity.getPackageName());
        if (SdkLevel.isAtLeastM() && isOnline) {
            NetworkStatsManager manager = (NetworkStatsManager) activity
                    .getSystemService(Context.NETWORK_STATS_SERVICE);

            // Windowed mobile query from the last recorded app load time up to now.
            long tx = TrafficStatsHelper.getUidTxBytesForContext(
                    activity,
                    manager,
                    appUid,
                    AppPreferences.getLastLoadAppTime(),
                    System.currentTimeMillis()
            );
            // Only the sent figure is computed here; -1f fills the second slot.
            return new Pair<>(AppUtils.bytesToMegabytes(tx), -1f);
        }
        // Fallback uses boot-time counters: the app's sent bytes over all networks, paired with
        // the device's total mobile sent bytes, both converted by AppUtils.bytesToMegabytes.
        return new Pair<>(
                AppUtils.bytesToMegabytes(TrafficStats.getUidTxBytes(appUid)),
                AppUtils.bytesToMegabytes(TrafficStats.getMobileTxBytes())
        );
    }
}
