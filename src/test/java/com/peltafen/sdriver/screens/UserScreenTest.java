/*
 * Sets up the profile test. Company info is enabled, the phone gets a fixed ANDROID_ID, and that
 * device is registered to the driver on the server. It then opens the profile from the drawer
 * header and checks the driver's details. Refreshing the company info looks the phone up again and
 * leads to a restart prompt. The password change is first refused locally for a wrong old
 * password, then accepted. The test checks the new password in both the stored account and the
 * server data, and that the profile is finishing.
 */
package com.peltafen.sdriver.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.user.UserActivity;
import com.peltafen.widget.ImageEditTextLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import dispatch.DriverScreensReplies;
import unnamed.BaseDialogFragment;
import unnamed.R;
import unnamed.UiUtils;
import unnamed.UserDao;

/** The profile from the drawer's header: company info refreshed, the password changed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class UserScreenTest {

    @Test
    public void profileRefreshesCompanyInfoAndChangesThePassword() throws Exception {
        try (DriverSession session = new DriverSession()) {
            session.server.data.settings.put("ENABLE_COMPANY_INFO", true);
            // ANDROID_ID is fixed before the device id is computed on the next line.
            Settings.Secure.putString(session.context.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
            // Registers the device id the app computes to this driver, so the GetRegisterByIMEI
            // lookup after "update" finds the phone.
            session.server.data.registeredPhones.put(UiUtils.getDeviceId(session.context), session.driver);
            MainActivity main = session.login();
            // The header click is handled with a null view, and Drawer.next takes the activity it
            // started.
            main.onClickUserNavigation(null);
            UserActivity profile = Drawer.next(main);
            assertTrue(Drawer.texts(profile.getWindow().getDecorView()).containsAll(
                    Arrays.asList("Nguyen Van An", "4 seats", "101")));

            profile.findViewById(R.id.ProfileFragment_user_company_info_btn).performClick();
            DriverSession.runLooper(3, () -> false);
            BaseDialogFragment company = profile.getLastFragmentDialog();
            assertTrue(Drawer.texts(company.getView()).contains("Demo Taxi"));
            company.getView().findViewById(R.id.company_info_update_btn).performClick();
            // The update button triggers the lookup of the phone's registration by device id.
            DriverSession.runLooper(30, () -> session.server.calls.contains("GetRegisterByIMEI"));
            DriverSession.runLooper(3, () -> false);
            // The phone's registration is found again: the app asks to restart with it.
            assertTrue(Drawer.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                    .contains("The company information changed. The app will restart."));
            // Closes the restart prompt and the company dialog at once, so the change-password
            // dialog opened next is the last dialog.
            profile.dismissAllDialogsNow();
            DriverSession.runLooper(3, () -> false);

            profile.findViewById(R.id.ProfileFragment_user_change_pw_btn).performClick();
            DriverSession.runLooper(3, () -> false);
            BaseDialogFragment change = profile.getLastFragmentDialog();
            type(change, R.id.old_password, "wrong");
            type(change, R.id.new_password, "newpass1");
            type(change, R.id.new_password_verify, "newpass1");
            change.getView().findViewById(R.id.change_password_confirm).performClick();
            DriverSession.runLooper(3, () -> false);
            // A wrong old password is refused on the phone.
            assertEquals("The old password is wrong.", ShadowToast.getTextOfLatestToast());
            // The wrong old password is caught before any ChangeDriverPass request is sent.
            assertFalse(session.server.calls.contains("ChangeDriverPass"));
            // Only the old password is retyped; the two new-password fields keep "newpass1" from
            // before.
            type(change, R.id.old_password, session.driver.password);
            change.getView().findViewById(R.id.change_password_confirm).performClick();
            DriverSession.runLooper(30, () -> session.server.calls.contains("ChangeDriverPass"));
            DriverSession.runLooper(3, () -> false);
            // Changed on the server and in the stored account; the app restarts.
            assertEquals("Password changed.", ShadowToast.getTextOfLatestToast());
            // The account stored on the phone now holds the new password.
            assertEquals("newpass1", UserDao.getUser(profile).password);
            assertEquals("newpass1", DriverScreensReplies.password(session.server, session.driver));
            assertTrue(profile.isFinishing());
        }
    }

    /**
     * The dialog's fields are ImageEditTextLayout wrappers, so the text is set on each one's inner
     * EditText.
     */
    private static void type(BaseDialogFragment dialog, int id, String text) {
        ((ImageEditTextLayout) dialog.getView().findViewById(id)).getEditText().setText(text);
    }
}
