/*
 * Sync listener that refreshes the login screen's hotline text through LoginActivity.updateHotline
 * when a SyncDialog reports success; a retry does nothing here.
 */
package com.peltafen.sdriver.login;

import com.peltafen.widget.ExtendedTextView;

import unnamed.BaseDialog;
import unnamed.R;
import unnamed.SyncDialog;

class HotlineListener implements SyncDialog.SyncListener {

    final LoginActivity activity;

    HotlineListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSyncSucceeded(BaseDialog dialog, Object result) {
        activity.updateHotline((ExtendedTextView) activity.findViewById(R.id.login_hotline));
    }

    @Override
    public void onSyncRetry(BaseDialog dialog) {
    }

}
