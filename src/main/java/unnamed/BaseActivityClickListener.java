/*
 * Opens the usage access settings screen for the activity given at construction, through UiUtils,
 * on every click of the view it is attached to.
 */
package unnamed;

import android.view.View;

import com.peltafen.base.base.BaseActivity;

public final class BaseActivityClickListener implements View.OnClickListener {
    private final BaseActivity activity;

    @Override
    public final void onClick(View v) {
        UiUtils.openUsageAccessSettings(activity);
    }

    public BaseActivityClickListener(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }
}
