/*
 * Forwards a click on an advertisement row to the adapter's listener, with the item and its view
 * holder, unless the item's download state is 1 or 3 or no listener is set.
 */
package unnamed;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
  final Advertisement item;
  final AdvertisementAdapter.ViewHolder callback;
  final AdvertisementAdapter owner;

  ActionClickListener(AdvertisementAdapter owner, Advertisement item, AdvertisementAdapter.ViewHolder callback) {
    this.owner = owner;
    this.item = item;
    this.callback = callback;
  }

  @Override
  public void onClick(View view) {
    int status = item.downloadState;
    if (status != 3 && status != 1 && owner.listener != null) {
      owner.listener.onActionClick(item, callback);
    }
  }
}
