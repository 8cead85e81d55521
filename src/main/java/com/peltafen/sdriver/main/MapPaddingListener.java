/*
 * Receives the padding measured for DefaultMapHelper's views and stores it on the helper, where
 * applyPadding reuses it. It then applies the padding to the map and lets the helper reset the
 * map.
 */
package com.peltafen.sdriver.main;

import com.peltafen.base.map.MapController;
import com.google.android.gms.maps.GoogleMap;

import unnamed.PaddingCallbackBase;

class MapPaddingListener extends PaddingCallbackBase {
	final BaseMapFragment.DefaultMapHelper helper;
	final GoogleMap map;

	MapPaddingListener(BaseMapFragment.DefaultMapHelper helper, MainActivity activity, GoogleMap map) {
		super(activity);
		this.helper = helper;
		this.map = map;
	}

	@Override
	public void onPaddingReady(MapController.Padding padding) {
		helper.padding = padding;
		map.setPadding(helper.padding.left, helper.padding.top, helper.padding.right, helper.padding.bottom);
		helper.onMapLoaded(map);
	}
}
