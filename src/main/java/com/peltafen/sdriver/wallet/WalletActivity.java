/*
 * Hosts the wallet screens: it loads the stored user, which the history adapter reads for the
 * driver code, and shows WalletMoneyFragment.
 */
package com.peltafen.sdriver.wallet;

import android.os.Bundle;
import android.view.View;

import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.base.NavigationBackActivity;

import unnamed.User;
import unnamed.UserDao;

public class WalletActivity extends NavigationBackActivity {

  protected User user;

  @Override
  public void onBackPressed() {
    // Back goes only to a current fragment that implements BackPressHandler; super is not called,
    // so otherwise back does nothing.
    if (getCurrentFragment() instanceof BackPressHandler) {
      ((BackPressHandler) getCurrentFragment()).onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setupBackNavigation();
    shadowView.setVisibility(View.GONE);

    user = UserDao.getUser(this);
    showFragmentDefault(WalletMoneyFragment.newInstance());
  }
}
