/*
 * A password-change dialog: three masked fields feed submit(), which validates them locally and
 * sends the request through ChangeDriverPassMessage with this fragment as callback. onResult then
 * stores the password the server returns via UserDao and restarts the app. The confirm button and
 * the Done key on the last field both reach submit() through small listener classes, and a
 * keyboard detector hides the title while the keyboard is up.
 */
package com.peltafen.sdriver.user;

import unnamed.R;

import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.peltafen.base.base.KeyboardDetector;
import com.peltafen.widget.ImageEditTextLayout;

import unnamed.AppUtils;
import unnamed.BaseDialogFragment;
import unnamed.ChangeDriverPassMessage;
import unnamed.DialogHelper;
import unnamed.LogUtils;
import unnamed.ApiResponseCallback;
import unnamed.SimpleDialog;
import unnamed.Toaster;
import unnamed.UserDao;

public class ChangePasswordFragment extends BaseDialogFragment
    implements ApiResponseCallback, KeyboardDetector.KeyboardListener {

  /**
   * Host activity, set in setupViews; every other method reads it, so setupViews must run before
   * them.
   */
  private UserActivity activity;
  private ImageEditTextLayout oldPasswordLayout;
  private ImageEditTextLayout newPasswordLayout;
  private ImageEditTextLayout newPasswordVerifyLayout;

  public static ChangePasswordFragment newInstance() {
    ChangePasswordFragment fragment = new ChangePasswordFragment();
    Bundle args = createDefaultArgs(R.string.user_change_password_title,
        R.layout.setting_change_password_fragment);

    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Checks run in this order and each failure shows a toast and stops: network, any field blank
   * after trimming, old password not equal to the stored one, new and repeat differing after
   * trimming, then the whitespace test on the untrimmed new text. Only when all pass are the
   * progress dialog shown and the request sent.
   */
  final void submit() {
    if (!activity.ensureNetworkConnected()) {
      return;
    }

    if (oldPasswordLayout.getText().trim().isEmpty() ||
        newPasswordLayout.getText().trim().isEmpty() ||
        newPasswordVerifyLayout.getText().trim().isEmpty()) {
      Toaster.show(activity, R.string.password_alert_empty);
      return;
    }

    // Compares with the password cached on activity.user, so a wrong old password is rejected
    // without a server call; both sides are trimmed.
    if (!activity.user.password.trim().equals(oldPasswordLayout.getText().trim())) {
      Toaster.show(activity, R.string.password_old_fail_alert);
      return;
    }

    if (!newPasswordLayout.getText().trim().equals(newPasswordVerifyLayout.getText().trim())) {
      Toaster.show(activity, R.string.password_new_verify_fail_alert);
      return;
    }

    if (AppUtils.containsWhitespace(newPasswordLayout.getText())) {
      Toaster.show(activity, R.string.password_new_fail_alert);
      return;
    }

    DialogHelper.showProgress(activity, R.string.setting_new_password_wait);
    // The untrimmed new password is sent; the reply arrives in onResult because this fragment is
    // the callback.
    new ChangeDriverPassMessage(this).sendChangeDriverPass(activity.user,
        newPasswordLayout.getText());
  }

  /**
   * Hides the title while the keyboard is up; onKeyboardHidden shows it again under the same two
   * conditions.
   */
  @Override
  public void onKeyboardShown(int keyBoardHeight) {
    // Large screens in portrait keep the title, and nothing happens unless this fragment is the
    // topmost dialog.
    if (activity.isLargeScreen() && !activity.isLandscape()) return;
    if (!(activity.getLastFragmentDialog() instanceof ChangePasswordFragment)) return;

    View viewById = rootView.findViewById(R.id.title_pwd);
    if (viewById != null) {
      viewById.setVisibility(View.GONE);
    }
  }

  @Override
  public void setupViews(View view) {
    // The cast requires the fragment to be hosted by UserActivity.
    activity = (UserActivity) getActivity();
    activity.setupBackNavigation();
  }

  @Override
  public void initContent(View view) {
    oldPasswordLayout = view.findViewById(R.id.old_password);
    oldPasswordLayout.getEditText()
        .setBackgroundColor(ContextCompat.getColor(activity, R.drawable.full_transperent));
    oldPasswordLayout.getEditText().setTransformationMethod(new PasswordTransformationMethod());

    newPasswordLayout =  view.findViewById(R.id.new_password);
    newPasswordLayout.getEditText()
        .setBackgroundColor(ContextCompat.getColor(activity, R.drawable.full_transperent));
    newPasswordLayout.getEditText().setTransformationMethod(new PasswordTransformationMethod());

    newPasswordVerifyLayout = view.findViewById(R.id.new_password_verify);
    newPasswordVerifyLayout.getEditText()
        .setBackgroundColor(ContextCompat.getColor(activity, R.drawable.full_transperent));
    newPasswordVerifyLayout.getEditText()
        .setTransformationMethod(new PasswordTransformationMethod());
    newPasswordVerifyLayout.setEditorActionListener(new SubmitOnEditorActionListener(this) );

    View confirmButton = view.findViewById(R.id.change_password_confirm);
    confirmButton.setOnClickListener(new SubmitClickListener(this));

    View layout = view.findViewById(R.id.pwd_root_view);
    new KeyboardDetector(layout, false).setListener(this);

    // Applies to the whole activity window: the layout resizes when the keyboard opens, and the
    // keyboard starts hidden.
    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
  }

  @Override
  public void onKeyboardHidden() {
    if (activity.isLargeScreen() && !activity.isLandscape()) return;
    if (!(activity.getLastFragmentDialog() instanceof ChangePasswordFragment)) return;

    View viewById = rootView.findViewById(R.id.title_pwd);
    if (viewById != null) {
      viewById.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public <T> void onResult(int requestId, T result) {
    // Dismisses the progress dialog opened in submit, along with any others, before the outcome is
    // shown.
    activity.dismissAllDialogs();
    // A null result is treated as no server reply and shows a retry message.
    if (result == null) {
      activity.showDialogInstance(new SimpleDialog(activity, R.string.server_waiting_retry));
      return;
    }

    LogUtils.logDebug("updateResult Finishing = "  + activity.isFinishing());
    ChangeDriverPassMessage.Response newPassword = (ChangeDriverPassMessage.Response) result;
    // An empty new password from the server is reported without touching storage.
    if (newPassword.newPassword == null ||
        newPassword.newPassword.isEmpty()) {
      Toaster.show(activity, R.string.password_password_is_empty);
    } else if (UserDao.updatePassword(activity, activity.user.lastUpdateTime,
        newPassword.newPassword)) {
      // The in-memory copy is updated only after UserDao has stored the password for the user's
      // lastUpdateTime, so later old-password checks use it; then the app restarts.
      activity.user.password = newPassword.newPassword;
      Toaster.show(activity, R.string.password_update_success_alert);
      activity.dismissAllDialogsNow();
      activity.restartApp();
    } else {
      Toaster.show(activity, R.string.password_update_fail_alert);
    }
  }
}
