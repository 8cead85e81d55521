/*
 * Adapts a list of NewsItem into support rows, each showing a fixed help icon and the item's
 * title. Row views are recycled through a holder kept in each row's tag.
 */
package com.peltafen.sdriver.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import unnamed.R;

public class SupportItemAdapter extends BaseAdapter {
    private List<NewsItem> items;
    private LayoutInflater inflater;

    public SupportItemAdapter(Context context, List<NewsItem> itemSet) {
        items = itemSet;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of failing on size().
        if (items == null)
            return 0;
        else
            return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SupportItemHolder holder;
        NewsItem item = items.get(position);

        // A new row is inflated without attaching it to the parent, since the ListView attaches
        // it. Its two child views are cached in a holder tag so that recycled rows skip
        // findViewById.
        if (convertView == null) {
            holder = new SupportItemHolder();
            convertView = inflater.inflate(R.layout.support_view_item, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.support_item_image);
            holder.label = (TextView) convertView.findViewById(R.id.support_item_text);
            convertView.setTag(holder);
        } else {
            holder = (SupportItemHolder) convertView.getTag();
        }

        holder.icon.setImageResource(R.drawable.ic_help_item);
        holder.label.setText(item.title);

        return convertView;
    }

    @Override
    public NewsItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    class SupportItemHolder {
        public ImageView icon;
        public TextView label;
    }

}
