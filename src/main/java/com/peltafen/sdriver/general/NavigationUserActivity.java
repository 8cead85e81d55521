/*
 * Base drawer activity that loads the stored user, builds the navigation menu from an XML resource
 * and shows the user's name and avatar in the drawer header. initScreen runs the setup in a fixed
 * order and then hands off to the subclass's onPostInit. Drawer clicks pass the item id to
 * closeDrawerDelayed, which records it as currentNavigation. The NAV_ID constants serve as menu
 * item ids and, in NavigationRouter, as request codes.
 */
package com.peltafen.sdriver.general;

import android.content.Context;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.peltafen.base.base.NavigationMenuActivity;
import com.peltafen.base.menu.MenuNavigationListener;
import com.peltafen.base.menu.NavigationItem;
import com.peltafen.widget.image.RoundedImageView;

import java.util.Collections;
import java.util.List;

import unnamed.R;
import unnamed.UiUtils;
import unnamed.ThemeUtils;
import unnamed.User;
import unnamed.UserDao;
import unnamed.XmlMapper;

public abstract class NavigationUserActivity extends NavigationMenuActivity implements MenuNavigationListener {

    public static final int NAV_ID_1 = 1;
    public static final int NAV_ID_2 = 2;
    public static final int NAV_ID_3 = 3;
    public static final int NAV_ID_HISTORY = 4;
    public static final int NAV_ID_ARTICLE = 5;
    public static final int NAV_ID_6 = 6;
    public static final int NAV_ID_7 = 7;
    public static final int NAV_ID_SUPPORT = 8;
    public static final int NAV_ID_SURVEY = 9;
    public static final int NAV_ID_WALLET = 10;
    public static final int NAV_ID_LOCK_HISTORY = 11;
    public static final int NAV_ID_QR_CODE = 12;
    public static final int NAV_ID_RATE_MARK = 13;
    public static final int NAV_ID_14 = 14;
    /**
     * Negative, so startActivityForResult with this code delivers no result.
     */
    public static final int NAV_ID_USER = -1;

    public User user;
    /**
     * The last chosen menu id; initScreen sets it to NAV_ID_1, and each drawer click updates it.
     */
    protected int currentNavigation;
    protected NavigationRouter router;
    protected NavigationMenuAdapter menuAdapter;

    public int handleRotationPermission() {
        return currentNavigation;
    }

    public User getDriverUser() {
        return user;
    }

    @SuppressLint("NewApi")
    @Override
    public void initScreen(Bundle savedInstanceState) {
        applyStatusBarColor();
        applyBackgroundColors();
        loadUserData();
        setupNavigationMenu();

        currentNavigation = NAV_ID_1;
        languageView.setVisibility(View.GONE);

        bindUserInfo();
        onPostInit(savedInstanceState);
    }

    protected void loadUserData() {
        // The user returned by UserDao is marked inactive, and the result of hasFlag(32) is cached
        // in flagEnabled.
        user = UserDao.getUser(this);
        user.setActive(false);
        user.flagEnabled = user.hasFlag(32);
    }

    private void setupNavigationMenu() {
        List<NavigationItem> navigationItems = loadNavigationItems();
        // Sorts by NavigationItem's natural ordering, so the drawer follows that ordering rather
        // than the XML order.
        Collections.sort(navigationItems);

        menuAdapter = new NavigationMenuAdapter(this, navigationItems);
        // Without this call the adapter's selected text color would stay 0.
        menuAdapter.setSelectedTextColor(ThemeUtils.resolveColor(this, R.attr.nav_active_item, R.color.nav_active_item));

        drawerList.setAdapter(menuAdapter);
        drawerList.setOnItemClickListener((parent, view, position, id) -> {
            NavigationItem item = (NavigationItem) parent.getItemAtPosition(position);
            int navigationId = item.id;
            closeDrawerDelayed(navigationId);
        });
    }

    /**
     * Subclasses can override this to supply another list, but the list must be mutable because
     * setupNavigationMenu sorts it in place.
     */
    protected List<NavigationItem> loadNavigationItems() {
        return XmlMapper.parseXml(this, R.xml.navigation, NavigationItem.class);
    }

    /**
     * Does nothing in this class; subclasses can override it, and the same holds for the footer
     * hook below.
     */
    @Override
    public void onClickLanguageNavigation(View view) {

    }

    @Override
    public void onClickFooterNavigation(View view) {

    }

    public void applyStatusBarColor() {
        int statusBarColor = ThemeUtils.resolveColor(this, R.attr.status_bar_color, R.color.toolbar_header_color);
        setStatusBarColor2(statusBarColor);
    }

    public void applyBackgroundColors() {
        headerView.setBackgroundColor(ThemeUtils.resolveColor(this, R.attr.nav_top_bkg, R.color.nav_top_bkg));
        drawerList.setBackgroundColor(ThemeUtils.resolveColor(this, R.attr.nav_center_bkg, R.color.nav_center_bkg));
        footerView.setBackgroundColor(ThemeUtils.resolveColor(this, R.attr.nav_bottom_bkg, R.color.nav_bottom_bkg));
    }

    public void bindUserInfo() {
        String version = UiUtils.getAppVersionName((Context) this);
        TextView headerLabel = headerView.findViewById(R.id.user_name);

        // The name label keeps its layout text when the username is empty.
        if (user != null && !user.username.isEmpty()) {
            headerLabel.setText(getString(R.string.main_menu_username, user.username, version));
        }

        RoundedImageView avatar = headerView.findViewById(R.id.user_photo);
        user.showAvatar(getApplicationContext(), avatar);
    }

    @Override
    protected void closeDrawerDelayed(int navigationId) {
        super.closeDrawerDelayed(navigationId);
        currentNavigation = navigationId;
    }

    public boolean hasNavigationItem(int id) {
        return menuAdapter.hasItem(id);
    }

    /**
     * Does nothing until setupNavigationMenu has created the adapter.
     */
    public void setItemActive(int navigationId, boolean active) {
        if (menuAdapter != null) {
            menuAdapter.updateSelection(navigationId, active);
        }
    }

    public abstract void onPostInit(@Nullable Bundle savedInstanceState);
}
