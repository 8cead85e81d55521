/*
 * Supplies list rows for a list of DateFilter items, showing each filter's name in a row inflated
 * from history_filter_item. Rows are recycled through a ViewHolder kept in the view tag, so the id
 * lookups happen only once per inflated row.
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

public class HistoryFilterAdapter extends BaseAdapter {

    private Activity activity;
    private List<DateFilter> items;
    private LayoutInflater inflater;

    public HistoryFilterAdapter(Activity activity, List<DateFilter> items) {
        this.activity = activity;
        // The caller's list is stored as given, not copied, so later changes to it alter what
        // getCount and getItem return.
        this.items = items;
        this.inflater = this.activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DateFilter getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        final DateFilter filter = getItem(position);

        // Inflating with attachToRoot false lets the list attach the row itself; a holder is built
        // only for newly inflated rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.history_filter_item, parent, false);

            holder = new ViewHolder();

            holder.contentView = (ExtendedTextView) convertView.findViewById(
                    R.id.history_filter_item_content);
            holder.imageView = (ImageView) convertView.findViewById(
                    R.id.history_filter_item_image);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.contentView.setText(filter.name);


        return convertView;
    }

    private class ViewHolder {
        private ExtendedTextView contentView;
        private ImageView imageView;
    }

}
