package unnamed;

import android.view.View;

/**
 * The restart button of DebugManualTripFragment's failure dialog: sends the create request again.
 */
class RestartClickListener implements View.OnClickListener {
    final DebugManualTripFragment owner;

    RestartClickListener(DebugManualTripFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.sendCreateRequest();
    }
}
