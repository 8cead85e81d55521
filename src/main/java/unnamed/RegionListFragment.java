/*
 * Dialog listing stops ordered by straight-line distance from the vehicle's last known position.
 * Tapping a row or its map button opens NodeMapFragment for that stop. newInstance computes and
 * sorts the list once and stores it on the fragment instance, not in the arguments. initContent
 * hides the list when it is empty or null.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.wait.node.NodeMapFragment;
import com.peltafen.widget.ExtendedTextView;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.Collections;

public class RegionListFragment extends BaseDialogFragment {

    /**
     * Pairs a stop with its distance from the current position, in meters as computed by
     * SphericalUtil.
     */
    private static class RegionItem {
        private Stop node;
        public double distance;

        private RegionItem(Stop node, double distance) {
            this.node = node;
            this.distance = distance;
        }
    }

    private ArrayList<RegionItem> regions;
    private MainActivity mainActivity;

    @Override
    public void setupViews(View v) {
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    protected void initContent(View view) {
        ListView listView = (ListView) view.findViewById(R.id.DetailRegion_listview_node);
        // With no stops the list is hidden rather than shown empty.
        if (regions == null || regions.isEmpty()) {
            listView.setVisibility(View.GONE);
        } else {
            listView.setAdapter(new RegionAdapter());

            // The row's item is a RegionItem because the adapter's getItem returns one.
            listView.setOnItemClickListener((parent, view1, position, id) -> {
                RegionItem item = (RegionItem) parent.getItemAtPosition(position);
                mainActivity.showFragmentDefault(NodeMapFragment.newInstance(2, item.node));
            });
        }
    }

    public static RegionListFragment newInstance(@NonNull ItemList<Stop> nodeList) {
        RegionListFragment dialog = new RegionListFragment();
        Bundle arg = BaseDialogFragment.createDefaultArgs(R.string.node_detail_list_title, R.layout.node_detail_list_region_layout);
        // The list lives only in this field; the argument Bundle carries just the title and
        // layout.
        dialog.regions = buildRegionList(nodeList);
        dialog.setArguments(arg);
        return dialog;
    }

    /**
     * A null or empty input yields an empty list, which initContent then hides.
     */
    private static ArrayList<RegionItem> buildRegionList(ItemList<Stop> nodeList) {
        ArrayList<RegionItem> result = new ArrayList<>();

        if (nodeList != null && !nodeList.isEmpty()) {
            // vị trí hiện tại của xe
            LatLng currentPosition = AppConfig.getInstance().lastLatLng;
            RegionItem item;

            for (int i = 0; i < nodeList.size(); i++) {
                Stop node = nodeList.get(i);
                double distance = SphericalUtil.computeDistanceBetween(node.location, currentPosition);
                item = new RegionItem(node, distance);
                result.add(item);
            }

            // Sorted with AppUtils.compareNumbers on the precomputed distances, so each distance
            // is computed only once.
            Collections.sort(result, (o1, o2) -> AppUtils.compareNumbers(o1.distance, o2.distance));
        }
        return result;
    }

    /**
     * Reads the outer regions field directly, and reports zero rows when it is null.
     */
    private class RegionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return regions == null ? 0 : regions.size();
        }

        @Override
        public RegionItem getItem(int position) {
            return regions == null ? null : regions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RegionItem item = getItem(position);
            ViewHolder holder;

            // Row views are inflated once and then reused; the holder caches their child views so
            // they are not looked up again on each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.node_detail_region_item, parent, false);
                holder = new ViewHolder();
                holder.name = (ExtendedTextView) convertView.findViewById(R.id.node_detail_item_name);
                holder.icon = (ImageView) convertView.findViewById(R.id.node_detail_item_icon);
                holder.viewOnMap = convertView.findViewById(R.id.node_detail_item_view_on_map);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Icon and tint are set on every bind, so recycled rows always look the same.
            holder.icon.setImageResource(R.drawable.ic_location_on_white_36dp);
            holder.icon.setColorFilter(ContextCompat.getColor(mainActivity, R.color.toolbar_header_color));
            holder.name.setText(item.node.name);
            // The click listener is replaced on every bind so a recycled row opens the stop it
            // currently shows.
            holder.viewOnMap.setOnClickListener(v -> mainActivity.showFragmentDefault(NodeMapFragment.newInstance(2, item.node)));
            return convertView;
        }

        private class ViewHolder {
            private ImageView icon;
            private ExtendedTextView name;
            private View viewOnMap;
        }
    }
}
