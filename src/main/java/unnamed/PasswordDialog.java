/*
 * Builds the dialog from its layout, hooks an editor-action adapter to the input and sends OK
 * clicks to onConfirmClick. configureDialog must run before any confirm, since it sets
 * passwordInput.
 */
package unnamed;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.peltafen.sdriver.main.MainActivity;

/**
 * Asks for the developer password (setting DEVELOPER_PW). The right one unlocks the developer
 * menu for the session and runs onUnlocked; a wrong one is refused with a toast.
 */
public class PasswordDialog extends BaseDialog {
    private final MainActivity mainActivity;
    private final View.OnClickListener onUnlocked;
    private EditText passwordInput;

    public PasswordDialog(MainActivity activity, View.OnClickListener onUnlocked) {
        super(activity, R.layout.zdebug_password_dialog, true, Gravity.CENTER);
        this.mainActivity = activity;
        this.onUnlocked = onUnlocked;
    }

    @Override
    public void configureDialog(Dialog dialog) {
        passwordInput = dialog.findViewById(R.id.zdebug_password_input);
        passwordInput.setOnEditorActionListener(new EditorActionAdapter(this));
        dialog.findViewById(R.id.zdebug_password_ok).setOnClickListener(new PasswordConfirmClickListener(this));
    }

    void onConfirmClick(View view) {
        String password = SettingManager.getSettingString(SettingManager.DEVELOPER_PW_KEY);
        // An unset or empty stored password never matches, so the menu stays locked until one is
        // configured.
        if (password != null && !password.isEmpty() && password.equals(passwordInput.getText().toString())) {
            // Unlocking before dismissing and calling onUnlocked means the callback already sees
            // the unlocked debug settings.
            mainActivity.getDebugSettings().setUnlocked(true);
            dismiss();
            onUnlocked.onClick(view);
        } else {
            // Clearing the field lets the password be typed again from scratch.
            passwordInput.setText("");
            Toaster.show(mainActivity, Integer.valueOf(R.string.login_wrong_password));
        }
    }
}
