/*
 * Routes each click on the view it is attached to into the owning fragment's applyFilter.
 */
package unnamed;

import android.view.View;

class ClickListener implements View.OnClickListener {
    final HistoryFilterFragment owner;

    ClickListener(HistoryFilterFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.applyFilter();
    }

}
