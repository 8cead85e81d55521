/*
 * Keeps its own copy of the address results and shows each one in a two-line platform row.
 * setAddresses and clearAddresses replace that copy and then tell the list to redraw.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltafen.parcelable.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * The address search results: one row per address, its name over its full address.
 */
public class AddressAdapter extends BaseAdapter {
    private final Context context;
    private final List<Address> addresses = new ArrayList<>();

    public AddressAdapter(Context context) {
        this.context = context;
    }

    public void setAddresses(List<Address> list) {
        // The entries are copied instead of keeping the caller's list, so later changes to that
        // list are not seen until the next call. A null list throws from addAll.
        addresses.clear();
        addresses.addAll(list);
        notifyDataSetChanged();
    }

    public void clearAddresses() {
        addresses.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Address getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable across setAddresses calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, since every row has the same two-line layout and both
        // texts are set again below.
        View row = convertView != null ? convertView
                : View.inflate(context, android.R.layout.simple_list_item_2, null);
        Address item = getItem(position);
        // Google predictions carry the place id in name, so they show their address only.
        String title = item.type == 1 && !AppUtils.isNullOrEmpty(item.detail) ? item.detail : item.address;
        ((TextView) row.findViewById(android.R.id.text1)).setText(title);
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.type == 1 ? item.address : item.label);
        return row;
    }
}
