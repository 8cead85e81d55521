/*
 * Hosts a RestrictedAppFragment subclass that lists the packages named in the
 * REQUIRED_UNINSTALL_APP setting. The activity forwards every activity result to the current
 * fragment, so results of activities the fragment starts reach it. Back, whether from the system
 * or from the fragment's own back control, finishes the activity.
 */
package com.peltafen.sdriver.login.restrictapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.peltafen.base.base.BaseFragment;
import com.peltafen.base.base.NavigationBackActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppItem;
import unnamed.R;
import unnamed.RestrictedAppFragment;
import unnamed.SettingManager;
import unnamed.UiUtils;

public class RequieUninstallAppActivity extends NavigationBackActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding happens only while a fragment is shown; otherwise only the superclass
        // handling runs.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragmentDefault(RequiredAppsFragment.newInstance());
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(R.string.required_app_title);
    }

    public static class RequiredAppsFragment extends RestrictedAppFragment {

        public static RequiredAppsFragment newInstance() {
            // The fragment's own arguments carry setting_restrict_title and the restricted-app
            // layout, separately from the activity title.
            Bundle args = BaseFragment.createArgumentsWithTitle(R.string.setting_restrict_title,
                    R.layout.setting_restricted_app_layout);
            RequiredAppsFragment fragment = new RequiredAppsFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        protected void onBackClicked() {
            activity.onBackPressed();
        }

        @Override
        public void initViews(View v) {
            super.initViews(v);
            // Reuses the parent's view setup but hides its RestrictedAppFragment_btn button.
            UiUtils.hideView(v.findViewById(R.id.RestrictedAppFragment_btn));
        }

        @Override
        public void refreshData() {
            // The setting is a semicolon-separated package list. For example, "a;;b;" splits into
            // "a", "", "b" (split drops trailing empties), the empty entry is skipped, and two
            // AppItems are loaded. A null or empty setting loads an empty list. Only packageName
            // is filled in on each item.
            String packages = SettingManager.getSettingString("REQUIRED_UNINSTALL_APP");
            if (TextUtils.isEmpty(packages)) {
                loadApps(new ArrayList<AppItem>());
                return;
            }

            String[] packageList = packages.split(";");
            List<AppItem> apps = new ArrayList<>();
            for (String pkg : packageList) {
                if (!TextUtils.isEmpty(pkg)) {
                    AppItem appItem = new AppItem();
                    appItem.packageName = pkg;
                    apps.add(appItem);
                }
            }

            loadApps(apps);
        }
    }
}
