/*
 * Dismisses the wrapped TripConfirmDialog on click, then calls finishTripAction on that dialog's
 * presenter, in that order.
 */
package unnamed;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {

    final TripConfirmDialog presenter;

    ButtonClickListener(TripConfirmDialog presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        presenter.dismiss();
        presenter.presenter.finishTripAction();
    }
}
