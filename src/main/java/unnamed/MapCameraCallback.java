/*
 * Camera-animation callback that re-applies the owner's zoom limit to the map when an animation
 * finishes; a cancelled animation does nothing.
 */
package unnamed;

import com.google.android.gms.maps.GoogleMap;

class MapCameraCallback implements GoogleMap.CancelableCallback {
    final MapCameraController owner;
    final GoogleMap map;

    MapCameraCallback(MapCameraController owner, GoogleMap map) {
        this.owner = owner;
        this.map = map;
    }

    @Override
    public void onFinish() {
        owner.limitZoom(map);
    }

    @Override
    public void onCancel() {
    }
}
