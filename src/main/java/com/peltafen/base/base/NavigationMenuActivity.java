/*
 * Base activity with a toolbar and a side drawer. onCreate wires the drawer, its list, header and
 * footer, then calls onInitViews and the subclass's initScreen. The toolbar's navigation button
 * has three modes: a drawer toggle with the drawer unlocked, a back arrow with the drawer locked
 * closed, or nothing. On large screens the drawer footer holds rotation buttons, and a tap stores
 * the choice in selectedRotation. handleRotationPermission then saves the choice and restarts the
 * app if it may write system settings; otherwise it shows a dialog and retries from
 * onActivityResult.
 */
package com.peltafen.base.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.peltafen.base.menu.MenuNavigationListener;
import com.peltafen.base.menu.NavigationDrawerListener;

import unnamed.AppPreferences;
import unnamed.R;
import unnamed.DuplicateButtonDialog;
import unnamed.SimpleDialog;
import unnamed.ThemeUtils;
import unnamed.UiUtils;

public abstract class NavigationMenuActivity extends BaseActivity implements MenuNavigationListener {
    protected DrawerLayout drawerLayout;
    protected LinearLayout drawerFrame;
    protected ListView drawerList;
    protected View headerView;
    protected View languageView;
    protected View footerView;
    protected Toolbar toolbar;
    protected FrameLayout fragmentContainer;
    protected MenuNavigationListener navigationListener;
    public View.OnClickListener drawerToggleClickListener = new NavigationDrawerToggleListener(this);
    /**
     * A value of -1 means no rotation is waiting to be applied; the dialog's negative button
     * resets it to -1.
     */
    private int selectedRotation = -1;

    public abstract void initScreen(Bundle bundle);

    /**
     * Without write-settings access, it shows the dialog, saves nothing and returns; the dialog's
     * positive button calls UiUtils.openWriteSettingsIfNeeded. With access, it stores the
     * preference and then calls restartApp.
     */
    private void handleRotationPermission() {
        if (!UiUtils.canWriteSettings(getApplicationContext())) {
            new DuplicateButtonDialog.Builder().setContent(Integer.valueOf(R.string.permission_settings_can_write)).setPositiveText(R.string.btn_setting).setNegativeListener(view -> selectedRotation = -1).setPositiveListener(view -> UiUtils.openWriteSettingsIfNeeded(NavigationMenuActivity.this)).showIn(this);
            return;
        }
        AppPreferences.setScreenRotation(this.selectedRotation);
        restartApp();
    }

    /**
     * Closes the drawer; the rotation click handler calls this before acting on a choice.
     */
    public void detectScreenSize() {
        this.drawerLayout.closeDrawer(this.drawerFrame);
    }

    protected void setupHeaderClick() {
        // navigationListener is read at click time, so it does not matter that onCreate sets it
        // only after this method runs. The drawer closes 100 ms later on the current thread's
        // looper.
        this.headerView.setOnClickListener(v -> {
            NavigationMenuActivity.this.navigationListener.onClickUserNavigation(v);
            new Handler().postDelayed(() -> NavigationMenuActivity.this.drawerLayout.closeDrawer(NavigationMenuActivity.this.drawerFrame), 100);
        });
    }

    public Toolbar getToolbar() {
        return this.toolbar;
    }

    public boolean isDrawerOpen() {
        return this.drawerLayout.isDrawerOpen(this.drawerFrame);
    }

    public void setupBackNavigation() {
        this.toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // Lock mode 1 is DrawerLayout.LOCK_MODE_LOCKED_CLOSED and 0 is LOCK_MODE_UNLOCKED, so the
        // drawer cannot be swiped open while the back arrow is shown.
        this.drawerLayout.setDrawerLockMode(1);
        // The arrow does nothing when no back-press handler is registered, and this method does
        // not set one.
        this.toolbar.setNavigationOnClickListener(view -> {
            if (NavigationMenuActivity.this.backPressHandler != null) {
                NavigationMenuActivity.this.backPressHandler.onBackPressed();
            }
        });
    }

    public void setupMenuNavigation() {
        this.toolbar.setNavigationIcon(R.drawable.ic_menu);
        this.drawerLayout.setDrawerLockMode(0);
        this.toolbar.setNavigationOnClickListener(this.drawerToggleClickListener);
    }

    public void clearNavigation() {
        this.toolbar.setNavigationIcon(null);
        this.toolbar.setNavigationOnClickListener(null);
        // Leaves the drawer lock mode unchanged.
        setBackPressHandler((BackPressHandler) null);
    }

    public void setNavigationListener(MenuNavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    public void setBackHandler(BackPressHandler backHandler) {
        this.toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        this.drawerLayout.setDrawerLockMode(1);
        // The handler is read at click time, so assigning it after the listener is installed still
        // takes effect; it is stored in the field directly rather than through
        // setBackPressHandler.
        this.toolbar.setNavigationOnClickListener(view -> {
            if (NavigationMenuActivity.this.backPressHandler != null) {
                NavigationMenuActivity.this.backPressHandler.onBackPressed();
            }
        });
        this.backPressHandler = backHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_main);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        this.fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.drawerLayout.setDrawerListener(new NavigationDrawerListener(this));
        this.drawerFrame = (LinearLayout) findViewById(R.id.frame_drawer);
        this.drawerList = (ListView) findViewById(R.id.drawer_list);
        this.drawerList.setOnItemClickListener(new NavigationMenuItemClickListener(this));
        this.headerView = findViewById(R.id.header_drawer_layout);
        this.languageView = findViewById(R.id.language_drawer_layout);
        this.footerView = findViewById(R.id.footer_drawer_layout);
        setupHeaderClick();
        onInitViews();
        // Set before initScreen, so a subclass can still replace the listener there.
        setNavigationListener(this);
        initScreen(savedInstanceState);
        setupRotationButtons(this.footerView);
    }

    protected void setupRotationButtons(View menuFooter) {
        boolean isLargeDevice = isLargeScreen();
        // On small screens the whole footer is hidden and no rotation buttons are wired.
        if (!isLargeDevice) {
            menuFooter.setVisibility(View.GONE);
            return;
        }

        LinearLayout rotationLayout = (LinearLayout) menuFooter.findViewById(R.id.rotation_layout);
        View.OnClickListener imageClickListener = arg0 -> {
            NavigationMenuActivity.this.detectScreenSize();
            if (isLargeDevice) {
                // The tag now holds the parsed rotation value assigned below, and that value is
                // what gets stored as selectedRotation.
                NavigationMenuActivity.this.selectedRotation = (Integer) arg0.getTag();
                NavigationMenuActivity.this.handleRotationPermission();
            } else {
                NavigationMenuActivity.this.showDialogInstance(new SimpleDialog(NavigationMenuActivity.this, "Màn hình thiết bị quá nhỏ để thực hiện xoay màn hình"));
            }
        };
        // Example: with a stored rotation of 1 and child tags "0" and "1", the second icon gets
        // the active color and the first gets the normal one.
        int iconActiveColor = ThemeUtils.resolveColor(this, R.attr.nav_screen_rotation_active_icon, R.color.nav_screen_rotation_active_icon);
        int iconColor = ThemeUtils.resolveColor(this, R.attr.nav_screen_rotation_icon, R.color.nav_screen_rotation_icon);
        int currentScreenRotation = AppPreferences.getScreenRotation();
        for (int i = 0; i < rotationLayout.getChildCount(); i++) {
            View view = rotationLayout.getChildAt(i);
            if (view instanceof ImageView) {
                // Each ImageView tag must start as a numeric String, or parsing throws. The tag is
                // read here for highlighting and then replaced by the parsed Integer. Children that
                // are not ImageViews are skipped.
                int screenRotation = Integer.valueOf((String) view.getTag()).intValue();
                ImageView imageView = (ImageView) view;
                if (screenRotation == currentScreenRotation) {
                    imageView.setColorFilter(iconActiveColor);
                } else {
                    imageView.setColorFilter(iconColor);
                }
                imageView.setTag(Integer.valueOf(screenRotation));
                imageView.setOnClickListener(imageClickListener);
            }
        }
    }

    protected void closeDrawerDelayed(final int position) {
        // After 100 ms the drawer closes and the chosen position is passed to onPreInit on the
        // same thread.
        new Handler().postDelayed(() -> {
            NavigationMenuActivity.this.drawerLayout.closeDrawer(NavigationMenuActivity.this.drawerFrame);
            onPreInit(position);
        }, 100);
    }

    /** Runs the chosen drawer entry once the drawer closes; subclasses act on the entry id. */
    protected void onPreInit(int action) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When requestCode is 168 and a rotation is still pending, the permission check runs
        // again. If access is now granted, the choice is saved and the app restarts; otherwise the
        // dialog appears again.
        if (requestCode == 168 && this.selectedRotation != -1) {
            handleRotationPermission();
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer consumes the back press, and only a closed drawer lets it reach
        // BaseActivity.
        if (this.drawerLayout.isDrawerOpen(this.drawerFrame)) {
            this.drawerLayout.closeDrawer(this.drawerFrame);
        } else {
            super.onBackPressed();
        }
    }

    public void setNavigationIconRes(int navigationIconRes) {
        this.toolbar.setNavigationIcon(navigationIconRes);
        this.drawerLayout.setDrawerLockMode(1);
        // Taps on the icon do nothing, the drawer stays locked and any back-press handler is
        // cleared.
        this.toolbar.setNavigationOnClickListener(view -> {

        });
        setBackPressHandler((BackPressHandler) null);
    }

    public void setToolbarVisibility(int newVisibility) {
        if (this.toolbar.getVisibility() != newVisibility) {
            this.toolbar.setVisibility(newVisibility);
        }
    }
}
