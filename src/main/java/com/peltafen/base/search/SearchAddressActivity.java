package com.peltafen.base.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.parcelable.Address;

import unnamed.AddressSearchFragment;
import unnamed.R;
import unnamed.SearchMapTab;
import unnamed.SettingManager;
import unnamed.Toaster;

/**
 * Address search screen, opened for a result (request code 100) with the extras SOURCE_SEARCH
 * (which end is searched) and SEARCH_CURRENT_ADDRESS. It has a text search tab and a map tab;
 * the chosen address goes back as EXTRA_DATA, with SOURCE_SEARCH.
 */
public class SearchAddressActivity extends BaseActivity {
    public SearchDirection source;
    private AddressSearchFragment searchTab;
    private SearchMapTab mapTab;
    private View searchView, mapView;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source = (SearchDirection) getIntent().getSerializableExtra("SOURCE_SEARCH");
        if (source == null) {
            source = SearchDirection.FROM;
        }
        Address current = getIntent().getParcelableExtra("SEARCH_CURRENT_ADDRESS");
        SearchSetting setting = SettingManager.getAutoSearchConfig();
        if (setting == null) {
            // No setting from the server: the search service, as for type 1.
            setting = new SearchSetting();
            setting.type = 1;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        input = new EditText(this);
        input.setSingleLine(true);
        input.setHint(source == SearchDirection.FROM ? R.string.search_book_address_from : R.string.search_book_address_to);
        root.addView(input);
        LinearLayout tabs = new LinearLayout(this);
        Button searchButton = addTab(tabs, R.string.search_title, false);
        Button mapButton = addTab(tabs, R.string.search_map_tab_title, true);
        root.addView(tabs);
        FrameLayout content = new FrameLayout(this);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        searchTab = new AddressSearchFragment(this, current, setting);
        searchView = searchTab.buildView();
        content.addView(searchView);
        input.addTextChangedListener(searchTab);
        input.setOnEditorActionListener(searchTab);
        mapTab = new SearchMapTab(this, source);
        mapView = mapTab.buildView();
        mapView.setVisibility(View.GONE);
        content.addView(mapView);
        searchButton.setOnClickListener(v -> showTab(false));
        mapButton.setOnClickListener(v -> showTab(true));
    }

    private Button addTab(LinearLayout tabs, int titleRes, boolean map) {
        Button button = new Button(this);
        button.setText(titleRes);
        tabs.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private void showTab(boolean map) {
        searchView.setVisibility(map ? View.GONE : View.VISIBLE);
        mapView.setVisibility(map ? View.VISIBLE : View.GONE);
        input.setVisibility(map ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        searchTab.onReady();
        super.onDestroy();
    }

    /** The service type id (APP_TYPE extra); it picks the marker icon of the map tab. */
    public int getAppType() {
        return getIntent().getIntExtra("APP_TYPE", getServiceType().getId());
    }

    /**
     * Ends the screen with the chosen address. Without a position the choice is refused and the
     * screen stays.
     */
    public void returnAddress(Address address) {
        if (address == null || !address.hasLocation()) {
            Toaster.show(this, source == SearchDirection.FROM ? R.string.search_from_address_invalid
                    : R.string.search_to_address_invalid);
            return;
        }
        Intent data = new Intent();
        data.putExtra(Address.EXTRA_DATA, address);
        data.putExtra("SOURCE_SEARCH", source);
        setResult(RESULT_OK, data);
        finish();
    }
}
