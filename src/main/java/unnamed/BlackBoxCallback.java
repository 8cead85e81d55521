/*
 * Combines the map, position, pair and state listener callbacks into one contract, and adds hooks
 * to refresh content, bind a view with its padding callback, accept a chosen address and reset
 * state.
 */
package unnamed;

import android.view.View;

import com.peltafen.base.map.MapController;
import com.peltafen.parcelable.Address;
import com.peltafen.sdriver.main.common.PairChangeListener;
import com.peltafen.sdriver.main.common.PositionChangeListener;
import com.peltafen.sdriver.main.common.StateChangeListener;

public interface BlackBoxCallback extends MapController.MapListener, PositionChangeListener, PairChangeListener, StateChangeListener {
    void refreshContent();

    void bindView(PaddingCallbackBase callback, View view);

    void onAddressSelected(Address address);

    void resetState();
}
