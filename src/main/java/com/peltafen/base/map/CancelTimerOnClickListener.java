/*
 * Click listener that cancels a MapLoadingDialog's wait timer, so no later tick or finish fires
 * and the map-ready listener is not called.
 */
package com.peltafen.base.map;

import android.view.View;

class CancelTimerOnClickListener implements View.OnClickListener {
    final MapLoadingDialog owner;
    final MapLoadingDialog.WaitForMapTimer timer;
    CancelTimerOnClickListener(MapLoadingDialog owner, MapLoadingDialog.WaitForMapTimer timer) {
        this.owner = owner;
        this.timer = timer;
    }

    @Override
    public void onClick(View v) {
        timer.cancel();
    }
}
