/*
 * Lists the installed non-system apps that hold mock-location permission and pass the
 * mock-location config check, reports their package names to the server, and lets the user
 * uninstall each one by tapping it. onCreate inflates the layout and reads the companyID and
 * vehiclePlate extras before initList runs, because initList puts both into the request body.
 * initList creates the adapter before loadRestrictedApps fills it. Each tap launches the system
 * uninstaller, and its result returns through onActivityResult. A successful uninstall reloads the
 * list, and the screen closes once the list is empty.
 */
package com.peltafen.sdriver.login.restrictapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.base.NavigationBackActivity;
import com.peltafen.widget.ExtendedTextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.R;
import unnamed.AppUtils;
import unnamed.MiscUtil;
import unnamed.SettingManager;
import unnamed.Toaster;
import unnamed.UiUtils;

public class FakedLocationAppActivity extends NavigationBackActivity implements AdapterView.OnItemClickListener,
        BackPressHandler {

    /**
     * Row adapter over the list it is given; setApps replaces the whole list and calls
     * notifyDataSetChanged so the ListView redraws from the new data.
     */
    private static class AppListAdapter extends BaseAdapter {

        private List<ApplicationInfo> apps;

        public AppListAdapter(List<ApplicationInfo> apps) {
            this.apps = apps;
        }

        public void setApps(List<ApplicationInfo> apps) {
            this.apps = apps;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ApplicationInfo appInfo = getItem(position);
            ViewHolder holder;
            // Rows are recycled: a row is inflated only when convertView is null, and its view
            // lookups are cached in a ViewHolder stored as the view's tag. A reused row keeps that
            // holder, and only its icon and label are bound again.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.login_faked_app_item, parent, false);

                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.ic_station);
                holder.name = (ExtendedTextView) convertView.findViewById(R.id.name);
                holder.selection = (ImageView) convertView.findViewById(R.id.item_selection);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Icon and label are loaded from the package manager on every bind, so scrolling
            // reloads them for each visible row.
            holder.icon.setBackgroundDrawable(appInfo.loadIcon(parent.getContext().getPackageManager()));
            holder.name.setValue(appInfo.loadLabel(parent.getContext().getPackageManager()));

            return convertView;
        }

        @Override
        public ApplicationInfo getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void removeApp(int position) {
            apps.remove(position);
            notifyDataSetChanged();
        }

        private class ViewHolder {
            private ImageView icon;
            private ExtendedTextView name;
            private ImageView selection;
        }
    }

    /**
     * Request code passed to the uninstaller; onActivityResult ignores any result that does not
     * carry it.
     */
    public static final int REQUEST_UNINSTALL = 256;
    protected ListView listView;
    protected FakedLocationAppActivity.AppListAdapter adapter;
    protected int companyId;
    protected String vehiclePlate;

    /**
     * Keeps an app only when it both holds mock-location permission and config.isAllowed returns
     * true for its package. The result is pushed into adapter as well as returned, so adapter must
     * already exist.
     */
    private List<ApplicationInfo> loadRestrictedApps() {
        List<ApplicationInfo> allApps = UiUtils.getNonSystemApps(this);
        List<ApplicationInfo> restrictedPackages = new ArrayList<>();

        SettingManager.MockLocationConfig config = SettingManager.getMockLocationConfig();
        for (ApplicationInfo app : allApps) {
            if (UiUtils.hasMockLocationPermission(this, app.packageName) && config.isAllowed(app.packageName)) {
                restrictedPackages.add(app);
            }
        }

        adapter.setApps(restrictedPackages);
        return restrictedPackages;
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(R.string.login_fake_title);
    }

    public void initList() {
        listView = (ListView) findViewById(R.id.RestrictedAppFragment_listview);
        listView.setOnItemClickListener(this);
        adapter = new FakedLocationAppActivity.AppListAdapter(new ArrayList<ApplicationInfo>());
        listView.setAdapter(adapter);
        List<ApplicationInfo> apps = loadRestrictedApps();
        // The server is told only when at least one app matched. The driver id is the device id,
        // and companyId is 0 when the intent has no companyID extra.
        if (!AppUtils.isEmptyList(apps)) {
            LocationPackageRequest.LocationPackageRequestBody body = new LocationPackageRequest.LocationPackageRequestBody();
            body.driverId = UiUtils.getDeviceId(this);
            body.companyId = companyId;
            body.vehiclePlate = vehiclePlate;
            body.packageNames = new ArrayList<>();
            for (ApplicationInfo appInfo : apps) {
                body.packageNames.add(appInfo.packageName);
            }
            // No result callback is passed, so nothing on this screen reacts to the server's
            // response.
            LocationPackageRequest request = new LocationPackageRequest(null);
            request.send(body);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_UNINSTALL) {
            if (resultCode == Activity.RESULT_OK) {
                Toaster.show(this, R.string.login_check_uninstall_app_success);
                // After a successful uninstall the list is rebuilt from the device. When no
                // matching app remains, the screen closes through onBackPressed.
                List<ApplicationInfo> newApps = loadRestrictedApps();
                if (newApps.size() <= 0) {
                    onBackPressed();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toaster.show(this, "Bạn đã hủy quá trình gỡ cài đặt");
            } else if (resultCode == Activity.RESULT_FIRST_USER) {
                // This result code is treated as an uninstall failure: it is logged, and a failure
                // toast is shown.
                Log.d("TAG", "onActivityResult: failed to (un)install");
                Toaster.show(this, R.string.login_check_uninstall_app_fail);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back only finishes the activity, without calling the superclass handling.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout.inflate(this, R.layout.login_faked_app_layout, fragmentContainer);
        companyId = getIntent().getIntExtra("companyID", 0);
        vehiclePlate = getIntent().getStringExtra("vehiclePlate");
        initList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ApplicationInfo appInfo = (ApplicationInfo) parent.getItemAtPosition(position);

        // Tapping a row opens the system uninstaller for a "package:<name>" URI.
        // EXTRA_RETURN_RESULT makes it return a result code, which arrives in onActivityResult
        // under REQUEST_UNINSTALL.
        final Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
        intent.setData(Uri.parse(MiscUtil.newBuilder("package:")
                .append(appInfo.packageName)
                .toString()));
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        startActivityForResult(intent, REQUEST_UNINSTALL);
    }
}
