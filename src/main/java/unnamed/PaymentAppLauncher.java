/*
 * Builds the list of payment wallets to offer and opens the chosen wallet's app. Wallet entries
 * are filled from string and integer resources, with their enabled flags read from the
 * PAYMENT_METHOD setting. getEnabledPaymentMethods keeps the enabled wallets, and
 * getAllPaymentMethods adds an always-enabled MONEY entry; both sort by the resource order value.
 * Both launch methods start the wallet app for a result if its package has a launch intent, and
 * otherwise open its store page. Each returns whether the app was found.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PaymentAppLauncher {

    @SuppressLint("NewApi")
    public static boolean launchPaymentApp(Activity activity, WalletInfo wallet) {
        boolean appInstalled = true;
        Intent mIntent = null;
        try {
            // On API 21 and above, the TV (leanback) launch intent is tried first, and an app
            // without one falls back to the normal launch intent.
            if (Build.VERSION.SDK_INT >= 21) {

                mIntent = activity.getPackageManager().getLeanbackLaunchIntentForPackage(wallet.packageName);

            }
            if (mIntent == null) {
                mIntent = activity.getPackageManager().getLaunchIntentForPackage(wallet.packageName);

            }
        } catch (NoSuchMethodError ex) {
            ex.printStackTrace();
        }

        //app was installed
        if (mIntent != null) {
            appInstalled = true;
            // Clears NEW_TASK, because startActivityForResult with that flag delivers an immediate
            // cancel result instead of the wallet's reply.
            mIntent.setFlags(mIntent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
            // The intent becomes a SEND carrying the amount, the description, the fixed action
            // CHARGE and the merchant parameters. Request code 199 marks its reply.
            mIntent.setAction(Intent.ACTION_SEND);
            mIntent.putExtra("TOTAL_AMOUNT", wallet.amount);
            mIntent.putExtra("DESCRIPTION", wallet.description);
            mIntent.putExtra("ACTION", "CHARGE");
            mIntent.putExtra("MERCHANT_PARAMS", wallet.merchantParams);
            activity.startActivityForResult(mIntent, 199);
        } else {
            appInstalled = false;
            // When the app is not installed, its store details page is opened by package name
            // under the same request code.
            mIntent = new Intent(android.content.Intent.ACTION_VIEW);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.setData(Uri.parse("market://details?id=" + wallet.packageName));
            activity.startActivityForResult(mIntent, 199);
        }
        return appInstalled;
    }

    /**
     * Uses the same lookup and store fallback as launchPaymentApp, but sends no payment extras and
     * uses request code 200, so the two replies can be told apart.
     */
    public static boolean launchPaymentAppSimple(Activity activity, WalletInfo wallet) {
        boolean appInstalled = true;
        Intent mIntent = null;
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                mIntent = activity.getPackageManager().getLeanbackLaunchIntentForPackage(wallet.packageName);
            }
            if (mIntent == null) {
                mIntent = activity.getPackageManager().getLaunchIntentForPackage(wallet.packageName);
            }
        } catch (NoSuchMethodError ex) {
            ex.printStackTrace();
        }

        //app was installed
        if (mIntent != null) {
            appInstalled = true;
            mIntent.setFlags(mIntent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.setAction(Intent.ACTION_SEND);
            activity.startActivityForResult(mIntent, 200);
        } else {
            appInstalled = false;
            mIntent = new Intent(android.content.Intent.ACTION_VIEW);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.setData(Uri.parse("market://details?id=" + wallet.packageName));
            activity.startActivityForResult(mIntent, 200);
        }
        return appInstalled;
    }

    /**
     * Danh sách ví thanh toán hỗ trợ
     */
    private static List<WalletInfo> buildPaymentMethods(Activity activity) {
        // providers must be non-null, because its enabled fields are read below without a check.
        SettingManager.PaymentProviders providers = SettingManager.parseJsonSetting("PAYMENT_METHOD", SettingManager.PaymentProviders.class);
        List<WalletInfo> lstWalletInfos = new ArrayList<>();

        WalletInfo walletInfo = new WalletInfo();
        // type stores the enum ordinal, so reordering WalletInfo.Type changes the stored value.
        walletInfo.type = WalletInfo.Type.MOCA.ordinal();
        walletInfo.label = activity.getResources().getString(R.string.payment_moca_name);
        walletInfo.iconRes = R.drawable.payment_moca_logo;
        walletInfo.packageName = activity.getResources().getString(R.string.payment_moca_link);
        walletInfo.enabled = providers.mocaEnabled;
        // order comes from an integer resource and decides the wallet's position after sorting.
        walletInfo.order = activity.getResources().getInteger(R.integer.payment_moca_order);
        lstWalletInfos.add(walletInfo);

        WalletInfo walletInfoViettelPay = new WalletInfo();
        walletInfoViettelPay.type = WalletInfo.Type.VIETTEL_PAY.ordinal();
        walletInfoViettelPay.label = activity.getResources().getString(R.string.payment_viettelpay_name);
        walletInfoViettelPay.iconRes = R.drawable.payment_viettelpay_logo;
        walletInfoViettelPay.packageName = activity.getResources().getString(R.string.payment_viettelpay_link);
        walletInfoViettelPay.enabled = providers.viettelEnabled;
        walletInfoViettelPay.order = activity.getResources().getInteger(R.integer.payment_viettelpay_order);
        lstWalletInfos.add(walletInfoViettelPay);

        return lstWalletInfos;
    }

    public static List<WalletInfo> getEnabledPaymentMethods(Activity activity) {
        List<WalletInfo> paymentMethods = buildPaymentMethods(activity);
        List<WalletInfo> activePaymentMethods = new ArrayList<>();
        for (WalletInfo walletInfo : paymentMethods) {
            if(!walletInfo.enabled) {
                continue;
            }
            activePaymentMethods.add(walletInfo);
        }
        // Sorts in ascending order by subtraction, which needs the difference between two orders
        // to fit in an int. Collections.sort is stable, so equal orders keep the list order and
        // the first wallet stays ahead of the second.
        Collections.sort(activePaymentMethods, new Comparator<WalletInfo>() {
            @Override
            public int compare(WalletInfo lhs, WalletInfo rhs) {
                return lhs.order - rhs.order;
            }
        });
        return activePaymentMethods;
    }

    public static List<WalletInfo> getAllPaymentMethods(Activity activity) {
        List<WalletInfo> lstWalletInfos = new ArrayList<>();
        WalletInfo walletInfo = new WalletInfo();
        // The MONEY entry is always present and enabled, whatever the setting says, and it has no
        // packageName.
        walletInfo.type = WalletInfo.Type.MONEY.ordinal();
        walletInfo.label = activity.getResources().getString(R.string.payment_money_name);
        walletInfo.iconRes = R.drawable.payment_money_logo;
        walletInfo.enabled = true;
        walletInfo.order = activity.getResources().getInteger(R.integer.payment_money_order);
        lstWalletInfos.add(walletInfo);
        List<WalletInfo> activeWalletInfos = getEnabledPaymentMethods(activity);
        lstWalletInfos.addAll(activeWalletInfos);
        // Sorts the combined list again so MONEY takes its place by order. For example, MONEY 0
        // with wallets 2 and 1 gives MONEY, then the order-1 wallet, then the order-2 wallet.
        Collections.sort(lstWalletInfos, new Comparator<WalletInfo>() {
            @Override
            public int compare(WalletInfo lhs, WalletInfo rhs) {
                return lhs.order - rhs.order;
            }
        });
        return lstWalletInfos;
    }

}
