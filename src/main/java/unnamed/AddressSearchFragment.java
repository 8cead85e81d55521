/*
 * Runs an address search screen. Typed text is debounced and answered from a per-query cache when
 * possible; otherwise it goes to an AddressSearchThread, whose results fill the list and the
 * cache. The constructor picks the backend once from searchConfig.type. Tapping a result either
 * returns it to SearchAddressActivity directly or first resolves it through a geocode or
 * place-detail lookup. onViewInit must run before any text or search callback, because those
 * callbacks use the adapter and alert view it creates.
 */
package unnamed;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.peltafen.base.base.BaseComponent;
import com.peltafen.base.base.KeyboardHideTouchListener;
import com.peltafen.base.search.SearchAddressActivity;
import com.peltafen.base.search.SearchSetting;
import com.peltafen.parcelable.Address;
import com.peltafen.widget.ExtendedTextView;

import java.util.List;

public class AddressSearchFragment extends BaseComponent implements AdapterView.OnItemClickListener,
		TextView.OnEditorActionListener, TextWatcher {

    private AddressAdapter adapter;
	private ExtendedTextView alertView;
	/**
	 * Maps a query to its last non-empty results. Entries are stored under result.label, so a
	 * lookup in afterTextChanged hits only when that label equals the trimmed query text.
	 */
	private ArrayMap<String, List<Address>> resultCache = new ArrayMap<>();

    private AddressSearchThread searchController;
    private Handler handler = new Handler();
    private SearchAddressActivity activity;
	private Address address;
	public SearchSetting searchConfig;

	private static final int SEARCH_DELAY_MS = 1000;
	private static final int MIN_QUERY_LENGTH = 3;

	public AddressSearchFragment(SearchAddressActivity activity, Address address, SearchSetting searchConfig) {
		super(activity, R.string.search_title, R.layout.search_place_tab_view_v2);
		this.activity = activity;
		this.address = address;
		this.searchConfig = searchConfig;
		BaseSearchTask searchTask;

		// Type 1 and any unlisted value both use AutoCompleteTask (the search service).
		switch (this.searchConfig.type) {
			case 0:
				searchTask = new PlaceAutocompleteTask(this.address, searchConfig, activity.source);
				break;

			case 1:
			default:
				searchTask = new AutoCompleteTask(this.address, searchConfig, activity.source);
				break;

			case 2:
				searchTask = new FallbackSearcher(this.address, searchConfig, activity.source);
				break;
		}

		// Results come back through onSearchResult. The thread is not started here; the first
		// delayed search starts it.
		searchController = new AddressSearchThread(searchTask
				, result -> onSearchResult(result));

	}

	/**
	 * Length is counted after trimming, so "  ab " has length 2 and is too short for the minimum
	 * of 3.
	 */
	private boolean isQueryLongEnough(String query) {
		return query.trim().length() >= MIN_QUERY_LENGTH;
	}
	
	private void onSearchResult(AddressGroup result) {
		// A missing or empty result list clears the list and shows an alert instead. Only
		// non-empty results are cached.
		if (result == null || result.addresses == null || result.addresses.size() <= 0) {
			showSearchError(result);
			return;

		}
		setProgressVisible(false);
		adapter.setAddresses(result.addresses);
		resultCache.put(result.label, result.addresses);
	}

    @Override
    public void afterTextChanged(Editable editable) {
        if (!isQueryLongEnough(editable.toString())) {
            return;
        }

        final String query = editable.toString().trim();
        // On a cache hit the results are shown at once and the thread is skipped. An empty cached
        // list counts as a miss.
        final List<Address> cached = resultCache.get(query);
        if (!AppUtils.isEmptyList(cached)) {
            setProgressVisible(false);
            adapter.setAddresses(cached);
        } else {
            // onTextChanged runs before this method and cancels every pending post, so only the
            // last edit within the delay reaches the search thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!searchController.isStarted()) {
                        searchController.start();
                    }
                    searchController.search(query);
                }
            }, getDebounceDelay(query.length()));
        }
    }


	@Override
	public void onViewInit() {
		alertView = (ExtendedTextView) view.findViewById(R.id.search_address_alert);
		// The alert view starts out visible with the input prompt and stays so until results
		// arrive.
		setProgressVisible(true);
		alertView.setText(R.string.search_google_input);

		ListView listView = (ListView) view.findViewById(R.id.search_address_listview);
		listView.setOnItemClickListener(this);
		listView.setOnTouchListener(new KeyboardHideTouchListener(activity));
		adapter = new AddressAdapter(activity);
		listView.setAdapter(adapter);
	}


    @Override
    public void onReady() {
        searchController.stopSearch();
    }

	@Override
	public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
		// Returning false leaves the editor's default action handling in place after the keyboard
		// is hidden.
		UiUtils.hideSoftKeyboard(activity);
		return false;
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UiUtils.hideSoftKeyboard(activity);
		final Address _Address = (Address) parent.getItemAtPosition(position);
		// For a type 1 entry, one without a name is returned as it is, and one with a name is
		// geocoded by that name first. Any other type is resolved through a place-detail request
		// keyed by its name.
		if (_Address.type == 1) {
			if (AppUtils.isNullOrEmpty(_Address.name)) {
				selectAddress(_Address);
			} else {
				DialogHelper.showProgress(activity, null);
				GeocodeTask geocodTask = new GeocodeTask(searchConfig, result -> {
					activity.dismissAllDialogs();
					// If geocoding yields no usable address, the tapped entry itself is returned,
					// so a failed lookup still completes the selection.
					if(!handleSearchResult(result)) {
                        selectAddress(_Address);
					}
				});
				geocodTask.execute(new String[]{_Address.name});
			}
			
		} else {
			DialogHelper.showProgress(activity, null);
			// A null detail result reaches selectAddress, which then shows an error toast instead
			// of returning an address.
			PlaceDetailTask placeDetailTask = new PlaceDetailTask(searchConfig.keygg, address1 -> selectAddress(address1));
			placeDetailTask.execute(_Address.name);
		}

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		// Text below the minimum length clears the list. Only blank text brings back the input
		// prompt, so one or two characters leave the alert view as it was.
		if(!isQueryLongEnough(s.toString())) {
			final String query = s.toString().trim();
			if (query.length() <= 0) {
				setProgressVisible(true);
				alertView.setText(R.string.search_google_input);
			}
			adapter.clearAddresses();
		}
	}

    private void showSearchError(AddressGroup result) {
        adapter.clearAddresses();
        setProgressVisible(true);
        // A status other than OK, compared as text without regard to case, shows the CSKH alert
        // string. A null result, a null status, or OK with no addresses shows the generic alert.
        if (result != null && result.detail != null && !GeocodeStatus.OK.toString().equalsIgnoreCase(result.detail.toString())) {
            alertView.setText(R.string.search_google_alert_support_CSKH);
        } else {
            alertView.setText(R.string.search_google_alert);
        }
    }

	private void selectAddress(Address address1) {
        activity.dismissAllDialogs();
        if (address1 != null) {
            // Searching stops before the address is returned. The 500 ms pause then blocks the
            // calling thread; an interrupt is ignored and the address is still returned.
            searchController.stopSearch();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }

            activity.returnAddress(address1);
        } else {
            Toaster.show(activity, R.string.search_google_get_detail_error);
        }
    }

	private boolean handleSearchResult(AddressGroup result) {
		// A result is accepted only when its status is not FAIL and it holds at least one address.
		// The first address is returned, and true tells the caller to skip its fallback.
		if (result != null && result.detail != GeocodeStatus.FAIL && result.addresses != null && result.addresses.size() != 0) {
            searchController.stopSearch();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            activity.returnAddress(result.addresses.get(0));
            return true;
        }
		return false;
	}

    private void setProgressVisible(boolean visible) {
        // The visibility set here is that of the alert text view: true shows the prompt or error
        // message, false hides it so results are seen.
        if (visible) {
            UiUtils.showView(alertView);
        } else {
            UiUtils.hideViews(alertView);
        }
    }

    // Search at once when the minimum length is first reached, otherwise wait for typing to pause
    private int getDebounceDelay(int queryLength) {
        // For example, typing "abc" (length 3) searches at once, while "abcd" waits 1000 ms, and
        // any further key press within that time cancels the wait and starts it again.
        if (queryLength == MIN_QUERY_LENGTH) {
            return 0;
        } else {
            return SEARCH_DELAY_MS;
        }
    }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
}
