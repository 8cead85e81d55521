/*
 * Adapts a list of hotline entries into RecyclerView rows that show each entry's name and number.
 * Each row is inflated from the hotline item layout and filled by its holder's bind. Each row also
 * gets a click listener that dials the entry's number only when the canCall flag given at
 * construction is true. The adapter keeps the same list object it was given, so getItemCount and
 * getItem reflect whatever that list holds at call time.
 */
package com.peltafen.sdriver.main.wait;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.peltafen.widget.ExtendedTextView;

import java.util.List;

import unnamed.R;
import unnamed.SettingManager;
import unnamed.UiUtils;

public class HotlineAdapter extends RecyclerView.Adapter<HotlineAdapter.HotlineViewHolder> {

    private List<SettingManager.HotlineConfig> items;
    private Activity activity;
    private boolean canCall;

    public HotlineAdapter(Activity activity, boolean canCall, List<SettingManager.HotlineConfig> hotlines) {
        this.activity = activity;
        this.items = hotlines;
        this.canCall = canCall;
    }

    @Override
    public HotlineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layoutRes = R.layout.trip_wait_hotline_adapter_item;
        View itemView = inflater.inflate(layoutRes, parent, false);
        return new HotlineViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(HotlineViewHolder holder, int position) {
        SettingManager.HotlineConfig item = getItem(position);
        holder.bind(item);

        // A new listener replaces the old one on every bind, so a recycled row dials the number of
        // the item it now shows. With canCall false the row still takes taps, but they do nothing.
        holder.getItemView().setOnClickListener(v -> {
            if (canCall) {
                UiUtils.dialPhone(activity, item.getHotlineNumber());
            }
        });
    }

    /**
     * Row ids are simply positions, for example id 2 for the third row, so they are not tied to a
     * particular hotline.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public SettingManager.HotlineConfig getItem(int position) {
        return items.get(position);
    }

    public class HotlineViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private ExtendedTextView nameView;
        private ExtendedTextView numberView;

        public HotlineViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameView = (ExtendedTextView) itemView.findViewById(R.id.trip_wait_hotline_item_name);
            numberView = (ExtendedTextView) itemView.findViewById(R.id.trip_wait_hotline_item_number);
        }

        public View getItemView() {
            return itemView;
        }

        public void bind(SettingManager.HotlineConfig item) {
            // Null entries and entries without a number get blank name and number fields, so a
            // recycled row keeps no text from its previous item.
            if (item != null && item.hasNumber()) {
                nameView.setValue(item.getHotlineName());
                numberView.setValue(item.getHotlineNumber());
            } else {
                nameView.setValue("");
                numberView.setValue("");
            }
        }
    }
}
