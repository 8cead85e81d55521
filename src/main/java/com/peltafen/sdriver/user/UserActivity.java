package com.peltafen.sdriver.user;

import android.os.Bundle;

import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.base.NavigationBackActivity;

import unnamed.User;
import unnamed.UserDao;

/**
 * Driver profile (drawer entry): UserProfileFragment, from which the password and company screens
 * open.
 */
public class UserActivity extends NavigationBackActivity {

    public User user;

    @Override
    public void onBackPressed() {
        if (getCurrentFragment() instanceof BackPressHandler) {
            ((BackPressHandler) getCurrentFragment()).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragments read activity.user.
        user = UserDao.getUser(this);
        // The login flow keeps the account's row id in lastUpdateTime (LoginActivity), which
        // ChangePasswordFragment updates the stored password by; the stored user has it as id.
        user.lastUpdateTime = user.id;
        showFragmentDefault(UserProfileFragment.newInstance());
    }
}
