/*
 * Dialog fragment that lists nearby stops the user can add and, separately, stops previously left,
 * each list built once in newInstance with distances measured from AppConfig's last known
 * location. Available stops are filtered by the configured maximum distance, sorted by distance
 * and cut to a maximum count; left stops are only sorted. Tapping a row closes the fragment and
 * then tells the listener which list it came from and which stop was picked. Each row also has a
 * map button that opens a NodeMapFragment for that stop.
 */
package com.peltafen.sdriver.main.wait.node;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.AppConfig;
import unnamed.R;
import unnamed.AppUtils;
import unnamed.BaseDialogFragment;
import unnamed.ItemList;
import unnamed.SettingManager;
import unnamed.Stop;

public class RegionNodeListFragment extends BaseDialogFragment {
    /**
     * Passed as the type argument of onNodeSelected so the listener can tell which list the tap
     * came from.
     */
    public static final int TYPE_AVAILABLE = 1;
    public static final int TYPE_LEAVED = 2;
    protected MainActivity activity;

    protected ListView listView;
    private ArrayList<NodeDistanceItem> availableNodes;
    private ArrayList<NodeDistanceItem> leavedNodes;

    private OnNodeSelectedListener listener;

    /**
     * Both lists and the listener are stored directly in fields rather than in the argument
     * bundle, which holds only the title and layout ids.
     */
    public static RegionNodeListFragment newInstance(@NonNull ItemList<Stop> nodes,
                                                     ArrayMap<String, Stop> leavedNodeMap,
                                                     OnNodeSelectedListener listener) {
        RegionNodeListFragment fragment = new RegionNodeListFragment();
        Bundle bundle = BaseDialogFragment.createDefaultArgs(
                R.string.node_list_title,
                R.layout.node_add_region_layout);
        fragment.availableNodes = buildNodeList(nodes);
        fragment.leavedNodes = buildLeavedList(leavedNodeMap);
        fragment.listener = listener;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initContent(View rootView) {
        activity = (MainActivity) getActivity();

        // With no available stops, the empty-region view is shown and listView is left null.
        if (availableNodes == null || availableNodes.isEmpty()) {
            rootView.findViewById(R.id.node_add_empty_region).setVisibility(View.VISIBLE);
        } else {
            listView = (ListView) rootView.findViewById(R.id.AddRegion_listview_node);
            NodeListAdapter adapter = new NodeListAdapter(availableNodes, false);
            listView.setAdapter(adapter);
            // Closes the fragment before notifying, so the listener runs after the dialog has been
            // dismissed.
            listView.setOnItemClickListener((parent, view, position, id) -> {
                onBackPressed();
                if (listener != null) {
                    NodeDistanceItem item = (NodeDistanceItem) parent.getItemAtPosition(position);
                    listener.onNodeSelected(TYPE_AVAILABLE, item.node);
                }
            });
        }

        rootView.findViewById(R.id.AddRegion_back_btn).setOnClickListener(v -> onBackPressed());

        View leavedLayout = rootView.findViewById(R.id.AddRegion_node_leaved_layout);
        // The ready header is hidden along with the leaved layout when there are no left stops.
        if (leavedNodes == null || leavedNodes.isEmpty()) {
            leavedLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.AddRegion_listview_node_ready_header).setVisibility(View.GONE);
        } else {
            leavedLayout.setVisibility(View.VISIBLE);
            ListView readyListView = rootView.findViewById(R.id.AddRegion_listview_node_leaved);
            NodeListAdapter adapter = new NodeListAdapter(leavedNodes, true);
            readyListView.setAdapter(adapter);
            readyListView.setOnItemClickListener((parent, view, position, id) -> {
                onBackPressed();
                if (listener != null) {
                    NodeDistanceItem item = (NodeDistanceItem) parent.getItemAtPosition(position);
                    listener.onNodeSelected(TYPE_LEAVED, item.node);
                }
            });
        }

        ExtendedTextView maxDistance = rootView.findViewById(R.id.AddRegion_max_distance_alert);
        // maxDistance is in metres, as it is compared with SphericalUtil distances; dividing by
        // 1000 gives kilometres, so 2500 is shown as "2.5" and 0 as "0.0".
        double distance = SettingManager.getNodeFilterConfig().maxDistance;
        distance = distance / 1000;
        maxDistance.setText(activity.getString(R.string.node_max_distance_alert, String.valueOf(distance)));
    }

    /**
     * Builds the leaved list from the map values, sorted by distance. Null or empty input gives an
     * empty list.
     */
    private static ArrayList<NodeDistanceItem> buildLeavedList(ArrayMap<String, Stop> leavedNodeMap) {
        ArrayList<NodeDistanceItem> result = new ArrayList<>();
        if (leavedNodeMap == null || leavedNodeMap.isEmpty()) {
            return result;
        }
        // Uses the last location AppConfig holds when the list is built; the distances are not
        // updated while the dialog is open.
        LatLng currentLl = AppConfig.getInstance().lastLatLng;
        for (int i = 0; i < leavedNodeMap.size(); i++) {
            Stop stop = leavedNodeMap.valueAt(i);
            result.add(new NodeDistanceItem(stop,
                    SphericalUtil.computeDistanceBetween(stop.location, currentLl)));
        }
        Collections.sort(result, (o1, o2) -> AppUtils.compareNumbers(o1.distance, o2.distance));
        return result;
    }

    private static ArrayList<NodeDistanceItem> buildNodeList(ItemList<Stop> nodes) {
        ArrayList<NodeDistanceItem> result = new ArrayList<>();
        if (nodes == null || nodes.isEmpty()) {
            return result;
        }

        LatLng currentLl = AppConfig.getInstance().lastLatLng;
        final SettingManager.NodeFilterConfig config = SettingManager.getNodeFilterConfig();

        Stop isoNode;
        double distance;
        for (int i = 0; i < nodes.size(); i++) {
            isoNode = nodes.get(i);
            distance = SphericalUtil.computeDistanceBetween(isoNode.location, currentLl);
            // A maxDistance of zero or less turns the distance filter off, so every stop is
            // listed.
            if (config.maxDistance <= 0) {
                // No distance limit configured -> always accept
                result.add(new NodeDistanceItem(isoNode, distance));
                continue;
            }
            // A stop is kept if the location is inside its radius or no more than maxDistance
            // beyond its edge; for radius 200 and maxDistance 1000, a distance of 1100 is kept
            // (900 beyond) and 1300 is dropped (1100 beyond).
            if (distance <= isoNode.radius) {
                result.add(new NodeDistanceItem(isoNode, distance));
            } else if (distance - isoNode.radius <= config.maxDistance) {
                result.add(new NodeDistanceItem(isoNode, distance));
            }
        }

        Collections.sort(result, (o1, o2) -> {
            return AppUtils.compareNumbers(o1.distance, o2.distance);
        });

        // The cap is applied after sorting, so the first maxNodeToShow items in sort order are
        // kept; with 8 results and a cap of 5, indexes 5 to 7 are removed from the list itself
        // through the sublist view. A cap of zero or less means no limit.
        if (config.maxNodeToShow > 0 && result.size() > config.maxNodeToShow) {
            result.subList(config.maxNodeToShow, result.size()).clear();
        }

        return result;
    }

    /**
     * Shared by both lists; getView renders every row the same way whichever list it belongs to.
     */
    private class NodeListAdapter extends BaseAdapter {
        private ArrayList<NodeDistanceItem> nodes;
        private boolean leaved = false;

        private NodeListAdapter(ArrayList<NodeDistanceItem> nodes, boolean leaved) {
            this.nodes = nodes;
            this.leaved = leaved;
        }

        @Override
        public int getCount() {
            // A null list shows as empty rather than failing.
            return nodes == null ? 0 : nodes.size();
        }

        @Override
        public NodeDistanceItem getItem(int i) {
            return nodes == null ? null : nodes.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Inflates a row only when no recycled view is supplied and caches its child views in a
         * holder kept in the view's tag, so recycled rows skip the lookups.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final NodeDistanceItem item = getItem(i);
            NodeViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.node_add_region_item, viewGroup, false);
                holder = new NodeViewHolder();
                holder.nameView = (ExtendedTextView) view.findViewById(R.id.node_add_item_name);
                holder.distanceView = (ExtendedTextView) view.findViewById(R.id.node_add_item_distance);
                holder.icon = (ImageView) view.findViewById(R.id.node_add_item_icon);
                holder.mapButton = view.findViewById(R.id.node_add_item_view_on_map);
                view.setTag(holder);
            } else {
                holder = (NodeViewHolder) view.getTag();
            }

            // Icon and tint are set on every bind because a recycled view may come from another
            // row.
            holder.icon.setImageResource(R.drawable.ic_location_on_white_36dp);
            holder.icon.setColorFilter(ContextCompat.getColor(activity, R.color.toolbar_header_color));

            holder.nameView.setText(item.node.name);
            // The distance view is always hidden, so computed distances are used only for
            // filtering and sorting.
            holder.distanceView.setVisibility(View.GONE);
            // Reassigned on each bind so a recycled row opens the map for its current stop, not
            // the one it showed before.
            holder.mapButton.setOnClickListener(v -> {
                activity.showMapFragment(
                        NodeMapFragment.newInstance(1, item.node));
            });
            return view;
        }

        private class NodeViewHolder {
            private ExtendedTextView nameView;
            private ExtendedTextView distanceView;
            private ImageView icon;
            private View mapButton;
        }
    }

    /**
     * Pairs a stop with the distance in metres measured when the list was built; the distance is
     * used for sorting and never recomputed.
     */
    private static class NodeDistanceItem {
        private Stop node;
        public double distance;

        private NodeDistanceItem(Stop node, double distance) {
            this.node = node;
            this.distance = distance;
        }
    }

    public interface OnNodeSelectedListener {
        /**
         * Called when a node is selected from one of the lists.
         */
        void onNodeSelected(int type, Stop node);
    }
}
