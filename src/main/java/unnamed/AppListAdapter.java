/*
 * Adapts a list of AppItem entries to a ListView, showing each entry's icon and name in an
 * inflated row. getView reuses recycled rows through a ViewHolder stored as the row's tag, so the
 * child views are looked up only once per row.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.peltafen.widget.ExtendedTextView;

import java.util.List;

public class AppListAdapter extends BaseAdapter {
    private List<AppItem> items;
    private LayoutInflater inflater;


    /**
     * The list is kept by reference, not copied, so removeItem changes the caller's list too.
     */
    AppListAdapter(Activity activity, List<AppItem> App) {
        this.items = App;
        this.inflater = activity.getLayoutInflater();
    }

    /**
     * id is a list position, not an item id; an out-of-range value throws before
     * notifyDataSetChanged runs.
     */
    public void removeItem(int id) {
        items.remove(id);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AppItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppItem item = getItem(position);

        ViewHolder viewHolder;
        // A new row is inflated only when there is no recycled view; otherwise its holder is read
        // back from the tag set here.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.setting_restricted_app_item, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.icon = convertView.findViewById(R.id.ic_station);
            viewHolder.label = convertView.findViewById(R.id.name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.icon.setImageDrawable(item.icon);
        viewHolder.label.setText(item.name);
        return convertView;
    }

    private class ViewHolder {
        private ImageView icon;
        private ExtendedTextView label;

    }
}
