/*
 * Map tab of an address search screen: the user pans a Google map, the address at the camera
 * center is looked up and shown, and confirming returns it to the activity. onViewInit requests
 * the map asynchronously, applies start or end styling by mode, and wires the two buttons.
 * onMapReady stores the map, listens for camera-idle events, centers on the last known position
 * and draws a vehicle marker. Each camera stop bumps requestId and sends a lookup through
 * AddressRequestCommand, and onResult keeps only the reply for the newest id.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BaseComponent;
import com.peltafen.base.map.MapController;
import com.peltafen.base.search.SearchAddressActivity;
import com.peltafen.base.search.SearchDirection;
import com.peltafen.parcelable.Address;
import com.peltafen.widget.ButtonIconOnMap;
import com.peltafen.widget.ExtendedTextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class SearchMapTab extends BaseComponent implements View.OnClickListener, GoogleMap.OnCameraIdleListener,
		OnMapReadyCallback, ApiResponseCallback
{
	/**
	 * Set by onResult, including to null when the newest lookup returns nothing, and handed as is
	 * to returnAddress on confirm.
	 */
	private Address	selectedAddress;

	private AddressRequestCommand resolver;

	private GoogleMap			googleMap;
	private Marker					marker;
	private ExtendedTextView 		addressText;

	private SearchAddressActivity	activity43;

	private SearchDirection			mode;
	/**
	 * Counter compared with the id in onResult, so that replies for earlier camera positions are
	 * dropped.
	 */
	private int						requestId;

	public SearchMapTab(final SearchAddressActivity activity, final SearchDirection mode)
	{
		super(activity, R.string.search_map_tab_title, R.layout.search_map_tab_view);
		requestId = 0;
		activity43 = activity;
		this.mode = mode;
		resolver = new AddressRequestCommand(this);
	}

	/**
	 * Does nothing until onMapReady has stored the map, and otherwise removes any previous marker
	 * so that at most one is shown.
	 */
	private void updateMarker()
	{
		if (googleMap == null)
			return;

		if (marker != null)
		{
			marker.remove();
			marker = null;
		}

		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.icon(BitmapDescriptorFactory.fromResource(VehicleType.fromId(
			activity43.getAppType()).getStrategy().getMarkerIcon()));
		markerOptions.anchor(0.5f, 0.4f);
		// The marker is placed at AppConfig's last known position, not at the camera target, so it
		// does not follow panning.
		markerOptions.position(AppConfig.getInstance().lastLatLng);
		markerOptions.flat(true);

		marker = googleMap.addMarker(markerOptions);
	}

	@Override
	public <T> void onResult(final int requestId, final T result)
	{
		// ignore answers to outdated requests
		if (requestId != this.requestId)
			return;

		// Assigned before the null check, so a null reply clears the previous selection while the
		// text still shows the loading message.
		selectedAddress = (Address) result;

		if (selectedAddress == null)
			return;

		addressText.setText(selectedAddress.address);
	}

	@Override
	public void onViewInit()
	{
		// If this fragment is absent, onMapReady never runs and the camera-idle listener is never
		// registered, so no lookups happen.
		SupportMapFragment googleMapFragment = (SupportMapFragment) activity43.getSupportFragmentManager()
				.findFragmentById(R.id.search_google_map_tab);

		if (googleMapFragment != null)
			googleMapFragment.getMapAsync(this);

		ExtendedTextView tvSelectAddress = (ExtendedTextView) view
				.findViewById(R.id.search_map_select_title);
		ExtendedTextView tvAddressView = (ExtendedTextView) view.findViewById(R.id.search_map_title_view);
		addressText = (ExtendedTextView) view.findViewById(R.id.search_map_address_view_edt);

		ImageView leftIcon = (ImageView) view.findViewById(R.id.search_map_left_icon);
		ImageView selectedLocationIcon = (ImageView) view.findViewById(R.id.icon_selected_location);

		// FROM gets the start marker and the header color. Any other mode gets the end marker and
		// the negative-button color.
		if (mode == SearchDirection.FROM)
		{
			int color = ContextCompat.getColor(activity43, R.drawable.toolbar_header_color);
			selectedLocationIcon.setImageResource(R.drawable.ic_marker_start);
			selectedLocationIcon.setColorFilter(color);
			leftIcon.setColorFilter(color);
			tvSelectAddress.setText(R.string.search_book_address_from);
			tvAddressView.setText(R.string.search_book_address_from);
			tvAddressView.setTextColor(color);
		}
		else
		{
			int color = ContextCompat.getColor(activity43, R.drawable.negative_btn_bg);
			selectedLocationIcon.setImageResource(R.drawable.ic_marker_end);
			selectedLocationIcon.setColorFilter(color);
			leftIcon.setColorFilter(color);
			tvSelectAddress.setText(R.string.search_book_address_to);
			tvAddressView.setText(R.string.search_book_address_to);
			tvAddressView.setTextColor(color);
		}

		// my location
		ButtonIconOnMap btnMyLocation = (ButtonIconOnMap) view.findViewById(
				R.id.search_google_map_my_location_btn);
		btnMyLocation.setOnClickListener(this);

		// confirm select address
		view.findViewById(R.id.search_google_map_btn_confirm_address).setOnClickListener(this);

	}

	@Override
	public void onCameraIdle()
	{
		// Incrementing before sending makes any lookup still in flight stale.
		requestId++;
		addressText.setText(R.string.address_loadding);
		resolver.requestAddress(requestId, googleMap.getCameraPosition().target);
	}

	@Override
	public void onClick(final View v)
	{
		int id = v.getId();

		if (id == R.id.search_google_map_btn_confirm_address)
		{
			// Returns whatever was resolved last, which can be null if no lookup has produced an
			// address yet.
			activity43.returnAddress(selectedAddress);
		}
		else if (id == R.id.search_google_map_my_location_btn)
		{
			// Moving the camera ends in a camera-idle event, which starts a lookup for that
			// position.
			MapController.moveCamera(googleMap, AppConfig.getInstance().lastLatLng);
		}
	}

	@Override
	public void onMapReady(final GoogleMap googleMap)
	{
		this.googleMap = googleMap;
		// The listener is registered before the initial camera move at zoom 13, so that the
		// starting position is also looked up.
		this.googleMap.setOnCameraIdleListener(this);

		activity43.dimenToPixels(R.dimen.distance_ten_dp);
		this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(AppConfig.getInstance().lastLatLng, 13));

		updateMarker();
	}

}
