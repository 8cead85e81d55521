/*
 * Base activity with a toolbar and a fragment container, where the toolbar shows a back arrow.
 * onCreate sets the layout, makes the toolbar the action bar, wires back navigation and applies
 * the status bar color. Back presses go to the registered back-press handler when one is set, and
 * otherwise to the default behaviour.
 */
package com.peltafen.base.base;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import unnamed.R;
import unnamed.ThemeUtils;

public abstract class NavigationBackActivity extends BaseActivity {
    protected FrameLayout fragmentContainer;
    protected Toolbar toolbar;
    protected View shadowView;

    @Override
    public int getContainerId() {
        return R.id.fragment_container;
    }

    public Toolbar detectScreenSize() {
        return this.toolbar;
    }

    public void setupBackNavigation() {
        this.toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        this.toolbar.setNavigationOnClickListener(new NavigationBackClickListener(this));
    }

    public void setupStatusBar() {
        setStatusBarColor2(ThemeUtils.resolveColor(this, R.attr.status_bar_color, R.color.toolbar_header_color));
    }

    /**
     * Removes the arrow but still installs a click listener on the navigation area.
     */
    public void clearBackNavigation() {
        this.toolbar.setNavigationIcon(null);
        this.toolbar.setNavigationOnClickListener(new NavigationBackButtonListener(this));
    }

    public void setToolbarAndShadowVisibility(int visible) {
        this.toolbar.setVisibility(visible);
        this.shadowView.setVisibility(visible);
    }

    @Override
    public void onBackPressed() {
        if (this.backPressHandler != null) {
            this.backPressHandler.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_back);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        this.shadowView = findViewById(R.id.shadow_toolbar);
        // getSupportActionBar is null until this call, so the two display flags must be set after
        // it.
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setupBackNavigation();
        setupStatusBar();
    }
}
