/*
 * Address search that asks the place autocomplete task first and switches to the plain
 * autocomplete task when the primary reports a non-OK status. That status is kept in a field, so
 * after one failure every later query on this instance skips the primary. Any exception from
 * either task turns into a null result.
 */
package unnamed;

import com.peltafen.base.search.SearchDirection;
import com.peltafen.base.search.SearchSetting;
import com.peltafen.parcelable.Address;

public class FallbackSearcher extends BaseSearchTask {
    private PlaceAutocompleteTask primary;
    private AutoCompleteTask fallback;
    private GeocodeStatus state;

    public FallbackSearcher(Address address, SearchSetting setting, SearchDirection direction) {
            super(address, setting, direction);
            primary = new PlaceAutocompleteTask(address, setting, direction);
            fallback = new AutoCompleteTask(address, setting, direction);
            state = GeocodeStatus.OK;
    }

    @Override
    public AddressGroup search(String query) {
        try {
            if (state != GeocodeStatus.OK) return fallback.search(query);

            AddressGroup result = primary.search(query);
            if (result.detail != GeocodeStatus.OK) {
                state = result.detail;
                return fallback.search(query);
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
