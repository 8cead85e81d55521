/*
 * Click handler that removes its fee entry from the fragment's selected fees, then tells the
 * adapter to redraw the list.
 */
package unnamed;

import android.view.View;

class ItemRemoveListener implements View.OnClickListener {
    final AddFeeFragment owner;
    final FeeEntry item;

    ItemRemoveListener(AddFeeFragment owner, FeeEntry item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        owner.selectedFees.remove(item);
        owner.adapter.notifyDataSetChanged();
    }
}
