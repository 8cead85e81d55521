/*
 * A centered dialog that asks the user to update Google Play services. Its button opens the store
 * page for the package name held in resources, then closes the dialog. isGoogleServiceAvailable
 * reports whether this device's Play services status requires that update.
 */
package com.peltafen.base.map;

import android.app.Dialog;
import android.view.Gravity;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.widget.ExtendedTextView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import unnamed.R;
import unnamed.BaseDialog;
import unnamed.LogUtils;
import unnamed.UiUtils;

public class GoogleUpdateDialog extends BaseDialog {

    public GoogleUpdateDialog(BaseActivity context) {
        super(context, R.layout.loadscreen_update_google_sevices, false, Gravity.CENTER);
    }

    @Override
    public void configureDialog(Dialog dialog) {
        ExtendedTextView btnUpdate = dialog.findViewById(R.id.update_gg_sevices_btn);
        btnUpdate.setOnClickListener(view -> {
            UiUtils.openMarketDetails(activity, activity.getString(R.string.PACKAGE_GOOGLE_SERVICE));
            dismiss();
        });
    }

    public boolean isGoogleServiceAvailable() {
        int isGoogleService = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        // Any failing status other than update-required, such as missing or disabled services, is
        // logged and still returns true. Only SERVICE_VERSION_UPDATE_REQUIRED returns false.
        if (isGoogleService != ConnectionResult.SUCCESS) {
            LogUtils.logDebug("isCheckGoogleService = " + isGoogleService);
            return isGoogleService != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
        }
        return true;
    }
}
