/*
 * Shows a one-button alert with a given message. Its registration button deletes the stored
 * company, marks the device unregistered, resets the user status, opens the registration screen
 * and finishes the activity. registerAccount runs RegisterByImeiTask when the network is
 * available. RegisterCallback handles the outcome: success is forwarded to the optional callback
 * field, and each failure rewrites this dialog's text and shows it again.
 */
package com.peltafen.sdriver.login;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.peltafen.application.Application;
import com.peltafen.base.base.BaseActivity;
import com.peltafen.sdriver.general.NavigationRouter;
import com.peltafen.widget.ExtendedTextView;

import unnamed.AppPreferences;
import unnamed.R;
import unnamed.BaseDialog;
import unnamed.CompanyDao;
import unnamed.ApiResponseCallback;
import unnamed.DialogHelper;
import unnamed.RegisterByImeiTask;
import unnamed.Toaster;
import unnamed.User;
import unnamed.UserDao;

public class RegisterAlertDialog extends BaseDialog implements View.OnClickListener {
    protected BaseActivity activity;
    protected ApiResponseCallback callback;
    protected Object message;
    protected ExtendedTextView messageView;

    /**
     * All dialogs are closed before the code is checked. Code 1 shows a success toast and forwards
     * to callback if one is set. Codes 2, 3 and 4 each reshow this dialog with their own message.
     * Any other code does nothing further.
     */
    public class RegisterCallback implements ApiResponseCallback {
        @Override
        public <T> void onResult(int completeCode, T response) {
            RegisterAlertDialog.this.activity.dismissAllDialogs();
            switch (completeCode) {
                case 1:
                    Toaster.show(RegisterAlertDialog.this.activity, R.string.register_restore_alert_success);
                    ApiResponseCallback callback = RegisterAlertDialog.this.callback;
                    if (callback != null) {
                        callback.onResult(completeCode, response);
                        return;
                    }
                    return;
                case 2:
                    RegisterAlertDialog.this.setMessageAndShow(R.string.register_alert_server_false);
                    return;
                case 3:
                    RegisterAlertDialog.this.setMessageAndShow(R.string.register_restore_alert_false);
                    return;
                case 4:
                    RegisterAlertDialog.this.setMessageAndShow(R.string.register_alert_not_insert_company);
                    return;
                default:
                    return;
            }
        }
    }

    public <T> RegisterAlertDialog(BaseActivity activity, T message) {
        super(activity, R.layout.dialog_one_button, false, 17);
        this.activity = activity;
        this.message = message;
    }

    /**
     * This reads messageView, so it works only after configureDialog has looked up the view;
     * before that, messageView is null.
     */
    private void setMessageAndShow(int messageId) {
        this.messageView.setText(messageId);
        this.activity.showDialogInstance(this);
    }

    @Override
    public void configureDialog(Dialog dialog) {
        this.messageView = (ExtendedTextView) dialog.findViewById(R.id.alert_textview);
        // The message given to the constructor is applied each time the dialog is configured.
        this.messageView.setValue(this.message);
        TextView btnRegister = (ExtendedTextView) dialog.findViewById(R.id.ok_btn);
        btnRegister.setText(R.string.btn_registry);
        btnRegister.setOnClickListener(this);
    }

    public void registerAccount() {
        // When ensureNetworkConnected returns false, nothing is shown or sent.
        if (this.activity.ensureNetworkConnected()) {
            DialogHelper.showProgress(this.activity, Integer.valueOf(R.string.register_alert_wait));
            new RegisterByImeiTask(new RegisterCallback()).register((Application) this.activity.getApplication());
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed on every click, before the id check.
        dismiss();
        if (v.getId() == R.id.ok_btn) {
            CompanyDao.deleteCompany(this.activity);
            AppPreferences.setDeviceRegistered(false);
            // A new User, marked active and stamped with the current time, is passed to
            // UserDao.updateStatus. Its other fields keep their defaults.
            User user = new User();
            user.setActive(true);
            user.updateDate = System.currentTimeMillis();
            UserDao.updateStatus(this.activity, user);
            NavigationRouter.openRegister(this.activity, false);
            this.activity.finish();
        }
    }
}
