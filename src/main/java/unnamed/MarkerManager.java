/*
 * Acts as a single GoogleMap listener and info window adapter that forwards each marker event to
 * the group owning that marker. Groups add markers through the shared map and record themselves in
 * markerGroups. Callbacks look the marker up there and call the group's listener when one is set;
 * otherwise they do nothing or return null or false. groupsById only names groups for lookup, and
 * creating a group under an existing id fails. Forwarding happens only once this manager is set as
 * the map's listeners and adapter.
 */
package unnamed;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MarkerManager implements GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMarkerDragListener, GoogleMap.InfoWindowAdapter {
    private final GoogleMap map;
    private final Map<String, MarkerManager.MarkerGroup> groupsById = new HashMap<>();
    /**
     * Reverse index from marker to owning group; every routed callback and removeMarker rely on it
     * matching each group's marker set.
     */
    private final Map<Marker, MarkerManager.MarkerGroup> markerGroups = new HashMap<>();

    public MarkerManager(GoogleMap map) {
        this.map = map;
    }

    @Override
    public View getInfoContents(Marker marker) {
        MarkerManager.MarkerGroup group = this.markerGroups.get(marker);
        // A null result leaves the map to use its default info window rendering.
        return group != null && group.infoWindowAdapter != null?group.infoWindowAdapter.getInfoContents(marker):null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        MarkerManager.MarkerGroup group = this.markerGroups.get(marker);
        return group != null && group.infoWindowAdapter != null?group.infoWindowAdapter.getInfoWindow(marker):null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        MarkerManager.MarkerGroup group = this.markerGroups.get(marker);
        if(group != null && group.infoClickListener != null) {
            group.infoClickListener.onInfoWindowClick(marker);
        }

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        MarkerManager.MarkerGroup group = this.markerGroups.get(marker);
        // Returns false for markers without a group or click listener, leaving the map's default
        // click behaviour in place.
        return group != null && group.markerClickListener != null?group.markerClickListener.onMarkerClick(marker):false;
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        MarkerManager.MarkerGroup group = this.markerGroups.get(marker);
        if(group != null && group.dragListener != null) {
            group.dragListener.onMarkerDrag(marker);
        }

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        MarkerManager.MarkerGroup group = this.markerGroups.get(marker);
        if(group != null && group.dragListener != null) {
            group.dragListener.onMarkerDragEnd(marker);
        }

    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        MarkerManager.MarkerGroup group = this.markerGroups.get(marker);
        if(group != null && group.dragListener != null) {
            group.dragListener.onMarkerDragStart(marker);
        }

    }

    /**
     * The group is not registered in groupsById, so getGroup cannot find it, though its markers
     * still route events.
     */
    public MarkerManager.MarkerGroup newGroup() {
        return new MarkerManager.MarkerGroup();
    }

    /**
     * Throws IllegalArgumentException if the id is already taken.
     */
    public MarkerManager.MarkerGroup createGroup(String collectionId) {
        if(this.groupsById.get(collectionId) != null) {
            throw new IllegalArgumentException(MiscUtil.concatPair("collection id is not unique: ", collectionId));
        } else {
            MarkerManager.MarkerGroup collection = new MarkerManager.MarkerGroup();
            this.groupsById.put(collectionId, collection);
            return collection;
        }
    }

    public MarkerManager.MarkerGroup getGroup(String collectionId) {
        return this.groupsById.get(collectionId);
    }

    /**
     * Returns false when the marker belongs to no group.
     */
    public boolean removeMarker(Marker marker) {
        MarkerManager.MarkerGroup group = this.markerGroups.get(marker);
        return group != null && group.removeMarker(marker);
    }

    public class MarkerGroup {
        private final Set<Marker> markers = new HashSet<>();
        private GoogleMap.OnInfoWindowClickListener infoClickListener;
        private GoogleMap.OnMarkerClickListener markerClickListener;
        private GoogleMap.OnMarkerDragListener dragListener;
        private GoogleMap.InfoWindowAdapter infoWindowAdapter;

        /**
         * Records the new marker both in this group's set and in the manager's reverse index, so
         * events for it reach this group.
         */
        public Marker addMarker(MarkerOptions options) {
            Marker marker = MarkerManager.this.map.addMarker(options);
            this.markers.add(marker);
            MarkerManager.this.markerGroups.put(marker, this);
            return marker;
        }

        /**
         * Read-only view of the live set, which reflects later additions and removals.
         */
        public Collection<Marker> getMarkers() {
            return Collections.unmodifiableCollection(this.markers);
        }

        /**
         * Returns false and changes nothing for a marker this group does not hold.
         */
        public boolean removeMarker(Marker marker) {
            boolean removed = this.markers.remove(marker);
            if(removed) {
                MarkerManager.this.markerGroups.remove(marker);
                marker.remove();
                return true;
            } else {
                return false;
            }
        }

        /**
         * Removes every marker from the map and from the reverse index, and empties the set only
         * after the loop because the loop iterates over it.
         */
        public void clearMarkers() {
            for(Marker marker : this.markers) {
                marker.remove();
                MarkerManager.this.markerGroups.remove(marker);
            }

            this.markers.clear();
        }

        public void setInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener infoClickListener) {
            this.infoClickListener = infoClickListener;
        }

        public void setMarkerClickListener(GoogleMap.OnMarkerClickListener markerClickListener) {
            this.markerClickListener = markerClickListener;
        }

        public void setMarkerDragListener(GoogleMap.OnMarkerDragListener dragListener) {
            this.dragListener = dragListener;
        }

        public void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter infoWindowAdapter) {
            this.infoWindowAdapter = infoWindowAdapter;
        }
    }
}
