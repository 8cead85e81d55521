/*
 * Starts the app's screens from the drawer activity or from any BaseActivity. Most screens go
 * through launchActivity, which puts an optional Parcelable under "TRANSFER_ACTIVITY", adds the
 * NEW_TASK and CLEAR_TOP flags and uses the screen's NAV_ID constant as the request code, so
 * onActivityResult can tell which screen returned. Instance methods build their payloads from the
 * driver's name and operator info held by the owning activity. Login and register look up their
 * activity classes in NavigationTarget, which registerActivities must have filled first.
 */
package com.peltafen.sdriver.general;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.peltafen.base.base.AlertContract;
import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.search.SearchAddressActivity;
import com.peltafen.base.search.SearchDirection;
import com.peltafen.module.advert.video.VideoPlayerActivity;
import com.peltafen.parcelable.Address;
import com.peltafen.sdriver.article.ArticleActivity;
import com.peltafen.sdriver.history.HistoryActivity;
import com.peltafen.sdriver.lock.history.LockHistoryActivity;
import com.peltafen.sdriver.main.common.heatmap.HeatMapActivity;
import com.peltafen.sdriver.main.common.heatmap.HeatMapVehicleActivity;
import com.peltafen.sdriver.qrcode.QRCodeActivity;
import com.peltafen.sdriver.ratemark.RateMarkActivity;
import com.peltafen.sdriver.support.SupportActivity;
import com.peltafen.sdriver.support.SupportDataModel;
import com.peltafen.sdriver.survey.SurveyActivity;
import com.peltafen.sdriver.survey.SurveyDataModel;
import com.peltafen.sdriver.user.UserActivity;
import com.peltafen.sdriver.wallet.WalletActivity;
import com.peltafen.sdriver.wallet.WalletDataTranfers;

import unnamed.SettingManager;

public class NavigationRouter implements AlertContract {

    /**
     * The drawer activity that supplies the user data and starts every launch made through an
     * instance method.
     */
    protected NavigationUserActivity activity;
    protected final SettingManager.TripTypeConfig navigationHelper;

    public NavigationRouter(NavigationUserActivity activity) {
        this.activity = activity;
        this.navigationHelper = SettingManager.getConfigTemplate(activity);
    }

    public static void openRateMark(BaseActivity activity) {
        launchActivity(activity, NavigationUserActivity.NAV_ID_RATE_MARK, RateMarkActivity.class, null);
    }

    public void openSurvey(SurveyDataModel data) {
        openActivityWithData(NavigationUserActivity.NAV_ID_SURVEY, SurveyActivity.class, data);
    }

    public void openHeatMapVehicle() {
        // Starts directly instead of through launchActivity, so no transfer extra or flags are
        // added; it shares request code 104 with openHeatMap.
        Intent intent = new Intent(activity, HeatMapVehicleActivity.class);
        activity.startActivityForResult(intent, 104);
    }

    public void openLockHistory() {
        WalletDataTranfers transfer = new WalletDataTranfers();
        // Requires getDriverUser().operatorInfo to be non-null, as do openSupport and
        // openSurveyForCurrentUser.
        transfer.transactionId = activity.getDriverUser().name;
        transfer.remark = activity.getDriverUser().operatorInfo.code;
        transfer.type = activity.getDriverUser().operatorInfo.type;
        openActivityWithData(NavigationUserActivity.NAV_ID_LOCK_HISTORY, LockHistoryActivity.class, transfer);
    }

    /**
     * needsResult is true only when the support entry is absent from the drawer menu, that is,
     * when no menu item has id NAV_ID_SUPPORT (8).
     */
    public void openSupport() {
        SupportDataModel data = new SupportDataModel();
        data.transferTitle = activity.getDriverUser().name;
        data.transferContent = activity.getDriverUser().operatorInfo.code;
        data.transferType = activity.getDriverUser().operatorInfo.type;
        data.needsResult = !activity.hasNavigationItem(NavigationUserActivity.NAV_ID_SUPPORT);
        openActivityWithData(NavigationUserActivity.NAV_ID_SUPPORT, SupportActivity.class, data);
    }

    public void openSurveyForCurrentUser() {
        SurveyDataModel data = new SurveyDataModel();
        data.userCode = activity.getDriverUser().name;
        data.sessionId = activity.getDriverUser().operatorInfo.type;
        openSurvey(data);
    }

    /**
     * NAV_ID_USER is -1, and startActivityForResult delivers a result only for request codes of 0
     * or more, so the user screen never reports back through onActivityResult.
     */
    public void openUser() {
        openActivity(NavigationUserActivity.NAV_ID_USER, UserActivity.class);
    }

    /**
     * Sends the same payload as openLockHistory: the user's name, the operator code and the
     * operator type.
     */
    public void openWallet() {
        WalletDataTranfers transfer = new WalletDataTranfers();
        transfer.transactionId = activity.getDriverUser().name;
        transfer.remark = activity.getDriverUser().operatorInfo.code;
        transfer.type = activity.getDriverUser().operatorInfo.type;
        openActivityWithData(NavigationUserActivity.NAV_ID_WALLET, WalletActivity.class, transfer);
    }

    public void openArticle() {
        openActivity(NavigationUserActivity.NAV_ID_ARTICLE, ArticleActivity.class);
    }

    public void openHistory() {
        openActivity(NavigationUserActivity.NAV_ID_HISTORY, HistoryActivity.class);
    }

    public static void openQRCode(BaseActivity activity, QRCodeActivity.QRCodeTransfers transfers) {
        launchActivity(activity, NavigationUserActivity.NAV_ID_QR_CODE, QRCodeActivity.class, transfers);
    }

    public static void openLoginDefault(Activity activity) {
        openLogin(activity, null);
    }

    public static void openQRCode(BaseActivity activity) {
        launchActivity(activity, NavigationUserActivity.NAV_ID_QR_CODE, QRCodeActivity.class, null);
    }

    /**
     * If the player is already in the task, CLEAR_TOP closes the activities above it rather than
     * stacking a second player. The file path travels under "VIDEO_ADVERT_FILE_PATH", and the
     * result returns with request code 103.
     */
    public void openVideoPlayer(@NonNull String filePath) {
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("VIDEO_ADVERT_FILE_PATH", filePath);
        activity.startActivityForResult(intent, 103);
    }

    public static void openHeatMap(Activity activity) {
        Intent intent = new Intent(activity, HeatMapActivity.class);
        activity.startActivityForResult(intent, 104);
    }

    /**
     * Starts with plain startActivity, so no result comes back. The new-task and clear-top flags
     * replace any flags already on the intent, and the session extra is left out when data is
     * null.
     */
    public static void openLogin(Activity ctx, @Nullable Parcelable data) {
        Intent intent = new Intent(ctx, NavigationTarget.LOGIN.getActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (data != null) {
            intent.putExtra(IntentExtras.availableSessionKey, data);
        }

        ctx.startActivity(intent);
    }

    /**
     * The boolean is sent as the "IS_RESTORE" extra, and setFlags leaves only CLEAR_TOP on the
     * intent.
     */
    public static void openRegister(Activity ctx, boolean bundle) {
        Intent intent = new Intent(ctx, NavigationTarget.REGISTER.getActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("IS_RESTORE", bundle);
        ctx.startActivity(intent);
    }

    /**
     * Instance shortcut that launches from the router's own activity without a payload.
     */
    public void openActivity(int navigateCode, Class<? extends Activity> activityCls) {
        openActivityWithData(navigateCode, activityCls, null);
    }

    public void openActivityWithData(int navigateCode, Class<? extends Activity> activityCls, Parcelable data) {
        launchActivity(activity, navigateCode, activityCls, data);
    }

    /**
     * When data is null no extra is added, so the target sees no "TRANSFER_ACTIVITY" entry at all.
     */
    public static void launchActivity(BaseActivity activity, int navigateCode, Class<? extends Activity> activityCls, Parcelable data) {
        Intent intent = new Intent(activity, activityCls);

        if (data != null) {
            intent.putExtra("TRANSFER_ACTIVITY", data);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, navigateCode);
    }

    /**
     * Passes the service type id, the search direction, the current address and the
     * AUTO_SEARCH_TYPE setting text; the result returns with request code 100.
     */
    public void openSearchAddress(SearchDirection source, Address currentAddress) {
        Intent intent = new Intent(activity, SearchAddressActivity.class);
        intent.putExtra("APP_TYPE", activity.getServiceType().getId());
        intent.putExtra("SOURCE_SEARCH", source);
        intent.putExtra("SEARCH_CURRENT_ADDRESS", currentAddress);
        intent.putExtra("AUTO_SEARCH_TYPE", SettingManager.getSettingText("AUTO_SEARCH_TYPE"));
        activity.startActivityForResult(intent, 100);
    }

}
