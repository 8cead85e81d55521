/*
 * Lists the given apps that are installed among non-system packages and lets the user uninstall
 * one by tapping it. initViews wires the list and the button to refreshData and calls it once, and
 * loadApps matches items against installed packages to fill the adapter. A tap starts the system
 * uninstaller with request code 102 and remembers the tapped position. onActivityResult uses that
 * position to drop the row on success, or shows a toast otherwise. When the last row goes, the
 * button becomes a back button.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.widget.IconTextButton;
import com.peltafen.widget.loadmore.ExtendedTabView;

import java.util.ArrayList;
import java.util.List;

public abstract class RestrictedAppFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    protected BaseActivity activity;
    protected ExtendedTabView listView;

    protected AppListAdapter adapter;

    /**
     * Row of the uninstall in progress, or -1 when none is pending.
     */
    private int pendingPosition = -1;

    protected abstract void onBackClicked();

    public abstract void refreshData();

    protected void loadApps(List<AppItem> items) {
        List<ApplicationInfo> applicationInfos = UiUtils.getNonSystemApps(this.activity);
        List<AppItem> result = new ArrayList<>();
        PackageManager pm = this.activity.getPackageManager();

        // Items keep their given order. A candidate with no matching installed package is dropped,
        // and the break adds each one at most once.
        for (AppItem candidateApp : items) {
            for (ApplicationInfo info : applicationInfos) {
                if (info.packageName.equals(candidateApp.packageName)) {
                    candidateApp.icon = info.loadIcon(pm);
                    // A name already set is kept; otherwise the system label is used, falling back
                    // to the package name when the label is empty.
                    if (TextUtils.isEmpty(candidateApp.name)) {
                        CharSequence label = pm.getApplicationLabel(info);
                        if (TextUtils.isEmpty(label)) {
                            label = candidateApp.packageName;
                        }
                        candidateApp.name = label.toString();
                    }
                    result.add(candidateApp);

                    LogUtils.logDetailed(candidateApp);
                    break;
                }
            }
        }

        if (result.isEmpty()) {
            listView.showAlert(Integer.valueOf(R.string.setting_check_restrict_not_app));
            return;
        }

        this.adapter = new AppListAdapter(getActivity(), result);
        this.listView.applyAdapter(this.adapter);
        this.listView.listView.resetLoading();
    }

    @Override
    public void onPreViewReady(View contentView) {
        // Cached here because loadApps and onItemClick read this.activity.
        this.activity = (BaseActivity) getActivity();
    }

    @Override
    public void initViews(View parent) {
        this.listView = (ExtendedTabView) parent.findViewById(R.id.RestrictedAppFragment_listview);
        this.listView.listView.setOnItemClickListener(this);
        this.listView.listView.setDivider(null);
        this.listView.setRefreshEnabled(false);

        parent.findViewById(R.id.RestrictedAppFragment_btn).setOnClickListener(view -> refreshData());
        refreshData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logTagged(getClass(), "requestCode = " + requestCode + "; resultCode = " + resultCode);

        if (requestCode == 102) {
            // -1 and 0 are Activity's RESULT_OK and RESULT_CANCELED; 1 is RESULT_FIRST_USER, which
            // is treated here as a failure.
            if (resultCode == -1) {
                if (this.pendingPosition != -1) {
                    this.adapter.removeItem(this.pendingPosition);
                    this.adapter.notifyDataSetChanged();
                    if (adapter.getCount() > 0) {
                        Toaster.show(this.activity, Integer.valueOf(R.string.setting_check_uninstall_app_success));
                    } else {
                        this.listView.showAlert(Integer.valueOf(R.string.uninstall_success_alert));
                        // With no rows left, the refresh button is reused as a back button.
                        IconTextButton mBtn = (IconTextButton) mView.findViewById(R.id.RestrictedAppFragment_btn);
                        mBtn.setText(Integer.valueOf(R.string.btn_back));
                        mBtn.setOnClickListener(view -> onBackClicked());

                        UiUtils.showView(mBtn);
                    }
                }
            } else if (resultCode == 0) {
                Toaster.show(this.activity, Integer.valueOf(R.string.user_cancel_uninstall_alert));
            } else if (resultCode == 1) {
                Log.d("TAG", "onActivityResult: failed to (un)install");
                Toaster.show(this.activity, Integer.valueOf(R.string.setting_check_uninstall_app_fail));
            }
            // Cleared after any result for code 102, so a later result cannot remove a stale row.
            this.pendingPosition = -1;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppItem clickedItem = (AppItem) parent.getItemAtPosition(position);

        final Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
        intent.setData(Uri.parse(MiscUtil.newBuilder("package:").append(clickedItem.packageName).toString()));
        // Asks the uninstaller to return a result code, which onActivityResult reads.
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        this.pendingPosition = position;
        this.activity.startActivityForResult(intent, 102);
    }
}
