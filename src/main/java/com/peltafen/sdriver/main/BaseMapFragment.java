/*
 * Base for fragments that either use the activity's shared Google map or hide it, chosen by the
 * isVisibleMap argument that createMapArguments stores and onCreate reads. onPreViewReady installs
 * a DefaultMapHelper or a NoMapHelper and sets the visibility of the header, footer, map and main
 * frame. onViewPrepared hands an already ready map to onMapReady, which lets the helper initialise
 * it, and pushes the current DriverStateStore values into the helper's state widget. The status
 * callbacks update that widget only when the helper supplies one, and both helpers here return
 * null.
 */
package com.peltafen.sdriver.main;

import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.base.map.MapController;
import com.peltafen.sdriver.general.MapWidgetHandler;
import com.peltafen.sdriver.main.common.PairChangeListener;
import com.peltafen.sdriver.main.common.PositionChangeListener;
import com.peltafen.sdriver.main.common.StateChangeListener;
import com.peltafen.sdriver.main.common.StateViewOnMapWidget;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import unnamed.R;

public abstract class BaseMapFragment extends BaseFragment implements MapController.MapListener,
		StateChangeListener, PositionChangeListener, PairChangeListener,
		LocationTracker.LocationFilter, OnMapReadyCallback {
	/**
	 * Set in onAttachActivity by casting, so the host activity must be a MainActivity.
	 */
	public MainActivity mainActivity;
	protected boolean visibleMap;
	protected MapWidgetHandler mapHelper;

	protected static Bundle createMapArguments(int titleResId, int menuId, @LayoutRes int layoutResId, int requestCode,
	                                           boolean newTitle,
	                                           boolean visibleMap) {
		Bundle bundle = createArguments(titleResId, menuId, layoutResId, requestCode, newTitle);
		bundle.putBoolean("isVisibleMap", visibleMap);
		return bundle;
	}

	protected void initNoMapHelper() {
		this.mapHelper = new NoMapHelper();
	}

	public boolean isVisibleMap() {
		return visibleMap;
	}

	@Override
	public void onAttachActivity(BaseActivity activity) {
		mainActivity = (MainActivity) activity;
	}

	@Override
	public void onPositionChanged(int event, int position) {
		if (mapHelper != null && mapHelper.getStateWidget(mView) != null) {
			mapHelper.getStateWidget(mView).updateNetwork(position);
		}
	}

	@Override
	@CallSuper
	public void onPreViewReady(View v) {
		int visible;
		// Map mode makes the fragment background transparent and hides the header and footer; the
		// other branch hides the map and shows the main frame instead.
		if (isVisibleMap()) {
			visible = View.VISIBLE;
			v.setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.full_transperent));
			mainActivity.getHeaderView().setVisibility(View.GONE);
			mainActivity.getFooterView().setVisibility(View.GONE);
			mainActivity.carMap.onShowView();
			initDefaultMapHelper();
		} else {
			mainActivity.carMap.onHideView();
			mainActivity.setMainFrameVisibility(View.VISIBLE);
			visible = View.GONE;
			initNoMapHelper();
		}
		// A cluster view, when a helper creates one, follows the map's visibility: VISIBLE with
		// the map and GONE without it.
		if (mapHelper != null) {
			View clusterView = mapHelper.createClusterView(v);
			if (clusterView != null) {
				clusterView.setVisibility(visible);
			}
		}
	}

	@CallSuper
	@Override
	protected void onViewPrepared(View view) {
		if (mapHelper != null) {
			mapHelper.hideView(view);
		}
		// The map may be ready before this view exists; initialising here covers that case, while
		// onMapLoaded covers a map that loads afterwards.
		if (mainActivity.carMap.isMapReady() && mainActivity.getMap() != null) {
			onMapReady(mainActivity.getMap());
		}

		// Event ids 24, 20 and 21 match those DriverStateStore raises for blackbox, network and
		// connection changes, so the widget starts in step with the stored values.
		notifyBluetoothState(DriverStateStore.getBlackboxState());
		onPositionChanged(20, DriverStateStore.getNetworkState());
		onPairChanged(21, DriverStateStore.getConnectionType());
	}

	public void notifyBluetoothState(int state) {
		updateBluetoothState(24, state);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fails if the fragment has no arguments, so it must be created with arguments such as
		// those from createMapArguments.
		visibleMap = getArguments().getBoolean("isVisibleMap");
	}

	protected void initDefaultMapHelper() {
		this.mapHelper = new DefaultMapHelper();
	}

	@Override
	public void updateBluetoothState(int eventId, int state) {
		if (mapHelper != null && mapHelper.getStateWidget(mView) != null) {
			mapHelper.getStateWidget(mView).updateBlackbox(state);
		}
	}

	@Override
	public void onPairChanged(int event, int position) {
		if (mapHelper != null && mapHelper.getStateWidget(mView) != null) {
			mapHelper.getStateWidget(mView).updateConnection(position);
		}
	}

	public void applyPadding(GoogleMap map) {
		// DefaultMapHelper's padding stays null until MapPaddingListener reports it, so before
		// that this does nothing.
		if (map != null && mapHelper != null && mapHelper.getMapController() != null) {
			final MapController.Padding padding = mapHelper.getMapController();
			map.setPadding(padding.left, padding.top, padding.right, padding.bottom);
		}
	}

	public static void clearMap(GoogleMap map) {
		if (map == null) return;
		map.clear();
	}

	public static void resetPadding(GoogleMap map) {
		if (map == null) return;
		map.setPadding(0, 0, 0, 0);
	}

	public void onMenuClick(MainActivity activity, @NonNull MenuItem item) {
		// The map is reset either way. Without the map view, the main frame is hidden first, and
		// the reset runs only when a Google map exists.
		if (isVisibleMap()) {
			MapController.reset(activity.getMap());
		} else {
			activity.setMainFrameVisibility(View.GONE);
			if (activity.hasGoogleMap()) {
				MapController.reset(activity.getMap());
			}
		}
	}

	/**
	 * The activity hands its map on here once it is loaded.
	 */
	@Override
	public void onMapLoaded(GoogleMap map) {
		onMapReady(map);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		// Skipped while mView is null; onViewPrepared calls this again once the view exists.
		if (mapHelper != null && mView != null) {
			mapHelper.initMap(map, mView);
		}
	}

	public boolean onLocation(Location location) {
		return false;
	}

	@Override
	public boolean accept(int event, Location location) {
		return false;
	}

	public void setMapHelper(MapWidgetHandler mapHelper) {
		this.mapHelper = mapHelper;
	}

	public MainActivity getMainActivity() {
		return mainActivity;
	}

	/**
	 * Helper for map mode: it measures its info and cluster views through MapPaddingListener and
	 * keeps the resulting padding.
	 */
	public class DefaultMapHelper implements MapWidgetHandler {
		/**
		 * Khoảng trống an toàn
		 */
		protected MapController.Padding padding;

		@Override
		public void onMapLoaded(@NonNull GoogleMap map) {
			MapController.reset(map);
		}

		@Override
		public View createInfoView(View container) {
			return null;
		}

		@Override
		public View createClusterView(View container) {
			return null;
		}

		/**
		 * Được gọi khi Map đã sẵn sàng
		 */
		@Override
		public void initMap(GoogleMap map, View container) {
			// Detail mode takes the info view from getDetailView, otherwise from createInfoView;
			// both return null here unless overridden. The padding and the map reset arrive
			// through MapPaddingListener.onPaddingReady.
			final View infoView;
			final View clusterView;
			if (mainActivity.isDetailMode()) {
				infoView = getDetailView(container);
				clusterView = showView(container);
			} else {
				infoView = createInfoView(container);
				clusterView = showView(container);
			}
			new MapPaddingListener(this, mainActivity, map).measure(infoView, clusterView);
		}

		@Override
		public MapController.Padding getMapController() {
			return padding;
		}

		@Override
		public View getDetailView(View container) {
			return createInfoView(container);
		}

		@Override
		public StateViewOnMapWidget getStateWidget(View container) {
			return null;
		}

		@Override
		public void hideView(View container) {
		}

		@Override
		public View showView(View container) {
			return null;
		}

		@Override
		public void bindView(@NonNull View container) {
			// Resets the activity's map whenever the view is bound.
			MapController.reset(mainActivity.getMap());
		}

		@Override
		public void onBackPressed() {
		}

		@Override
		public void updateState(int i, Object b) {

		}
	}

	/**
	 * Helper for fragments without the map: it sets zero padding on init and records whether the
	 * map has been loaded once.
	 */
	public class NoMapHelper implements MapWidgetHandler {
		/**
		 * Id of a dialog to dismiss; -1 means none.
		 */
		private int pendingId = -1;
		protected boolean mapReady = false;

		@CallSuper
		@Override
		public void onMapLoaded(@NonNull GoogleMap map) {
			clearPending();
			mapReady = true;
		}

		@Override
		public void initMap(GoogleMap map, View container) {
			map.setPadding(0, 0, 0, 0);
			onMapLoaded(map);
		}

		@Override
		public View createInfoView(View container) {
			return null;
		}

		@Override
		public View createClusterView(View container) {
			return null;
		}

		@CallSuper
		@Override
		public void bindView(@NonNull View container) {
			// The main frame is hidden on every bind, but the map load is recorded only once.
			mainActivity.setMainFrameVisibility(View.GONE);
			if (mapReady) {
				return;
			}
			if (mainActivity.hasGoogleMap()) {
				onMapLoaded(mainActivity.getMap());
			}
		}

		@Override
		public MapController.Padding getMapController() {
			// Returns a fresh Padding on each call, so applyPadding never finds null here.
			return new MapController.Padding();
		}

		public void clearPending() {
			// Resetting to -1 makes repeated calls do nothing.
			if (pendingId != -1) {
				mainActivity.dismissDialogById(pendingId);
				pendingId = -1;
			}
		}

		@Override
		public View getDetailView(View container) {
			return null;
		}

		@CallSuper
		@Override
		public void onBackPressed() {
			clearPending();
		}

		@Override
		public StateViewOnMapWidget getStateWidget(View container) {
			return null;
		}

		@Override
		public void hideView(View container) {
		}

		@Override
		public View showView(View container) {
			return null;
		}

		@Override
		public void updateState(int i, Object b) {

		}
	}
}
