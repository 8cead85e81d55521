package com.peltafen.base.menu;

import android.view.View;

/**
 * Clicks on the parts of the navigation drawer around the item list: the user header, the
 * language row and the footer.
 */
public interface MenuNavigationListener {
    void onClickUserNavigation(View view);

    void onClickLanguageNavigation(View view);

    void onClickFooterNavigation(View view);
}
