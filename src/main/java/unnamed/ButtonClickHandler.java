/*
 * Click listener that dismisses the TripConfirmDialog passed to its constructor, whichever view
 * was clicked.
 */
package unnamed;

import android.view.View;

class ButtonClickHandler implements View.OnClickListener {
    final TripConfirmDialog target;

    ButtonClickHandler(TripConfirmDialog dialog) {
        this.target = dialog;
    }

    @Override
    public void onClick(View v) {
        this.target.dismiss();
    }
}
