/*
 * Registers the device with the server, either from a key the user types or by restoring a
 * registration for this device, then marks the device registered and returns to the login screen.
 * onCreate builds the screen, reads the restore flag from the launching intent and may start a
 * restore at once. The key path runs from detectScreenSize through RegisterSender and ends in
 * RegisterCallback, which saves the company record. The restore path runs from restoreAccount
 * through RegisterByImeiTask and ends in RestoreCallback. Both callbacks dismiss the dialogs, then
 * either call navigateToLogin or show a message in the alert view.
 */
package com.peltafen.sdriver.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peltafen.application.Application;
import com.peltafen.base.base.BaseActivity;
import com.peltafen.sdriver.general.NavigationTarget;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ImageEditTextLayout;
import com.peltafen.widget.image.RecyclingImageView;

import unnamed.AppPreferences;
import unnamed.R;
import unnamed.CompanyDao;
import unnamed.CredentialCache;
import unnamed.DialogHelper;
import unnamed.LoginPreferences;
import unnamed.OperatorInfo;
import unnamed.RegisterByImeiTask;
import unnamed.RegisterSender;
import unnamed.ApiResponseCallback;
import unnamed.ThemeUtils;
import unnamed.Toaster;
import unnamed.UiUtils;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, TextWatcher,
        TextView.OnEditorActionListener {

    /**
     * Intent extra read in onCreate. When the extra is absent it counts as true, so the restore
     * button is shown and an automatic restore may run.
     */
    public static final String RESTORE_KEY = "IS_RESTORE";
    /**
     * Set to true only by tryAutoRestore, and RestoreCallback then skips the success toast. The
     * register path and the manual restore button reset it to false.
     */
    private boolean restored;
    /**
     * Kept in a field because RegisterCallback copies the submitted key into the saved
     * OperatorInfo after the server replies.
     */
    private String keyValue;
    private ImageEditTextLayout keyInputLayout;
    private ExtendedTextView alertView;

    /**
     * Used both by input validation and by the server callbacks. The alert stays visible until
     * onTextChanged sees a non-empty key.
     */
    private void showAlert(int message) {
        alertView.setVisibility(View.VISIBLE);
        alertView.setText(message);
    }

    /**
     * Reads the key and sends it for registration. Returns true only when the request was sent. It
     * returns false when there is no network or the key is empty, and onEditorAction passes that
     * result on to the editor.
     */
    protected boolean detectScreenSize() {
        restored = false;

        if (!ensureNetworkConnected()) return false;

        keyValue = keyInputLayout.getText();

        // An empty key shows the empty-key alert and sends nothing.
        if (!keyValue.isEmpty()) {
            // The progress dialog stays up until RegisterCallback dismisses all dialogs.
            DialogHelper.showProgress(this, R.string.register_alert_wait);
            new RegisterSender(new RegisterCallback()).register(keyValue, (Application) getApplication());
        }else {
            showAlert(R.string.register_alert_empty);
            return false;
        }
        return true;

    }

    /**
     * Restores without any input from the user. The outcome reaches RestoreCallback as a result
     * tag.
     */
    public void restoreAccount() {
        if (!ensureNetworkConnected()) return;

        DialogHelper.showProgress(this, R.string.register_alert_wait);
        new RegisterByImeiTask(new RestoreCallback())
                .register((Application) getApplication());

    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing login activity forward and drops the screens
     * above it. finish removes this screen in either case.
     */
    public void navigateToLogin() {
        AppPreferences.setDeviceRegistered(true);
        LoginPreferences.setRemembered(this, true);
        Intent returnLogin = new Intent(this, NavigationTarget.LOGIN.getActivityClass());
        returnLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(returnLogin);
        finish();
    }

    public void setupLogo(){
        ImageView logoView = (RecyclingImageView) findViewById(R.id.register_logo);
        // Only small screens get a fixed square logo sized from the login_logo dimension. Large
        // screens keep the layout's own size.
        if (!isLargeScreen()){
            int size = dimenToPixels(R.dimen.login_logo);
            LinearLayout.LayoutParams params = new
                 LinearLayout.LayoutParams(size, size);
            logoView.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(final View view) {
        int v = view.getId();
        if (v == R.id.register_btn) {
            // The boolean result matters only to onEditorAction and is ignored here.
            detectScreenSize();
        } else if (v == R.id.restore_register_btn) {
            // A manual restore always shows the success toast, unlike one started automatically.
            restored = false;
            restoreAccount();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor2(ThemeUtils.resolveColor(this, R.attr.register_bg, R.color.toolbar_header_color));
        setContentView(R.layout.register_activity);
        setupLogo();

        keyInputLayout = (ImageEditTextLayout) findViewById(R.id.register_key);
        keyInputLayout.addTextWatcher(this);
        keyInputLayout.setEditorActionListener(this);
        keyInputLayout.getEditText().clearFocus();
        keyInputLayout.setEditTextColor(ContextCompat.getColor(this, R.color.register_hint_text));

        View registerButton = findViewById(R.id.register_btn);
        registerButton.setOnClickListener(this);

        View recoveryButton = findViewById(R.id.restore_register_btn);
        recoveryButton.setOnClickListener(this);
        // remembered decides both the restore button and whether saved login preferences are
        // wiped. When it is false, the button is hidden, the preferences are cleared and
        // tryAutoRestore does nothing.
        boolean remembered = getIntent().getBooleanExtra(RESTORE_KEY, true);
        if (remembered) {
            recoveryButton.setVisibility(View.VISIBLE);
        }else {
            recoveryButton.setVisibility(View.GONE);
            LoginPreferences.getPreferences(this).clear();
        }

        alertView = (ExtendedTextView) findViewById(R.id.register_btn_alert);
        ExtendedTextView version = (ExtendedTextView) findViewById(R.id.about_vesion);
        version.setText(getString(R.string.about_version, UiUtils.getAppVersionName((Context) this)));

        // The server host is shown only when isAppReady holds and the layout has the debug view.
        // The null check covers layouts without that view.
        if (isAppReady()) {
            TextView netView = (ExtendedTextView) findViewById(R.id.debug_show_ip);
            if (netView != null) {
                netView.setVisibility(View.VISIBLE);
                netView.setText(AppPreferences.getServerHost());
            }
        }
        // Keeps the keyboard hidden on entry and resizes the window when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                         WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Runs last, after every view and listener is set, because a restore shows a progress
        // dialog and its callback writes to alertView.
        tryAutoRestore(remembered);
    }

    @Override
    public void afterTextChanged(Editable text) {  }

    @Override
    public void beforeTextChanged(CharSequence text, int i, int i1, int i2) {    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the Go action submits. Returning the submit result tells the editor whether the
        // action was handled.
        if (actionId == EditorInfo.IME_ACTION_GO){
            return detectScreenSize();
        }
        return false;
    }

    @Override
    public void onTextChanged(CharSequence text, int i, int i1, int i2) {
         // Clears the alert as soon as a key is typed, and shows the empty-key alert again when
         // the field is emptied.
         if (!keyInputLayout.getText().isEmpty()){
             alertView.setVisibility(View.GONE);
         }else{
             showAlert(R.string.register_alert_empty);
         }
    }

    /**
     * Handles the reply to a key registration. null data is treated as a server failure. A
     * successful reply is copied into an OperatorInfo and stored with CompanyDao, and only a
     * stored record (any result other than -1) leads to the login screen.
     */
    public class RegisterCallback implements ApiResponseCallback {
        @Override
        public <T> void onResult(final int tag, final T data) {
            dismissAllDialogs();
            if (data == null) {
                showAlert(R.string.register_alert_server_false);
                return;
            }

            RegisterSender.RegisterResponse response = (RegisterSender.RegisterResponse) data;
            if (response.success) {
                OperatorInfo operatorInfo = new OperatorInfo();
                operatorInfo.message = response.message;
                operatorInfo.tag = response.tag;
                operatorInfo.keyValue = keyValue;
                operatorInfo.token = response.token;
                // The server code is kept twice: as text in code and as a number in id.
                operatorInfo.code = String.valueOf(response.code);
                // The login ack is checked against this id (LoginAckHandler: company id check).
                operatorInfo.id = response.code;
                operatorInfo.operator = response.operator;
                long res = CompanyDao.saveCompany(getApplicationContext(),operatorInfo);
                if (res != -1){
                    navigateToLogin();
                }else {
                    showAlert(R.string.register_alert_not_insert_company);
                }
            } else {
                showAlert(R.string.register_alert_false);
            }
        }
    }

    /**
     * Starts a restore on its own only when the intent flag and the AUTO_REGISTER resource are
     * both true, and either the login is remembered or CredentialCache reports shared data. In
     * that case restored stays true, so the success toast is skipped.
     */
    protected void tryAutoRestore(boolean result) {
        if (result && getBooleanRes(R.bool.AUTO_REGISTER)) {
            restored = false;
            if (LoginPreferences.isRemembered(this)) {
                restored = true;
            }else {
                restored = CredentialCache.isShareAvailable(this);
            }
            if (restored) {
                 restoreAccount();
            }
        }
    }

    /**
     * Maps the restore task's result tags to outcomes. Tag 1 goes to login, and tags 2, 3 and 4
     * each show their own alert. Any other tag only closes the dialogs.
     */
    public class RestoreCallback implements ApiResponseCallback {
        @Override
        public <T> void onResult(final int tag, final T data) {
            dismissAllDialogs();
            // Result codes reported by the restore task
            switch (tag) {
                case 1:
                    if (!restored)
                        Toaster.show(RegisterActivity.this, R.string.register_restore_alert_success);
                    navigateToLogin();
                    break;
                case 3:
                    showAlert(R.string.register_restore_alert_false);
                    break;
                case 2:
                    showAlert(R.string.register_alert_server_false);
                    break;
                case 4:
                    showAlert(R.string.register_alert_not_insert_company);
                    break;
            }
        }
    }
}
