/*
 * Backs the navigation drawer list with a list of NavigationItem and draws each row's title and
 * icon in selected or inactive colors, following the item's checked flag. Selection lives on the
 * items themselves: setSelectedId rewrites every item's checked flag and then calls
 * notifyDataSetChanged, so the ListView redraws its rows through getView. Colors are resolved from
 * the theme at construction, except the selected text color, which stays 0 until
 * setSelectedTextColor is called.
 */
package com.peltafen.sdriver.general;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.peltafen.base.menu.NavigationItem;
import com.peltafen.widget.ExtendedTextView;

import java.util.List;

import unnamed.R;
import unnamed.ThemeUtils;

public class NavigationMenuAdapter extends BaseAdapter {

    /**
     * Caches a row's subviews in the row's tag, so recycled rows skip findViewById.
     */
    class ItemViewHolder {
        public ExtendedTextView titleView;
        public ExtendedTextView statusView;
        public ImageView iconView;
        public View dividerView;
    }

    private List<NavigationItem> items;
    private Context context;
    private LayoutInflater inflater;
    private int activeBackgroundColor;
    private int inactiveBackgroundColor;
    private int selectedTextColor;
    private int inactiveTextColor;

    public NavigationMenuAdapter(Context context, List<NavigationItem> items) {
        this.items = items;
        this.context = context;
        inactiveTextColor = ContextCompat.getColor(context, R.color.nav_inactive_item_text);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        activeBackgroundColor = ThemeUtils.resolveColor(context, R.attr.nav_active_item_bg, R.color.nav_active_item_bg);
        inactiveBackgroundColor = ThemeUtils.resolveColor(context, R.attr.nav_inactive_item_bg, R.color.nav_inactive_item_bg);
    }

    /**
     * Scans the items in order and returns true at the first item carrying the id; an empty list
     * gives false.
     */
    public boolean hasItem(int id) {
        for (NavigationItem item : items) {
            if (item.id == id) {
                return true;
            }
        }
        return false;
    }

    public void updateSelection(int id, boolean selected) {
        setSelectedId(id, selected);
    }

    /**
     * Affects only rows drawn after the call, because this setter does not request a redraw.
     */
    public void setInactiveTextColor(int color) {
        inactiveTextColor = color;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NavigationItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the position, not NavigationItem.id, so the id argument of item click callbacks is a
     * position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavigationItem item = items.get(position);
        ItemViewHolder holder;
        View view = convertView;

        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder is stored as the tag. Otherwise the tag from the earlier inflation is reused.
        if (view == null) {
            holder = new ItemViewHolder();
            view = inflater.inflate(R.layout.navigation_list_item, parent, false);

            holder.titleView = view.findViewById(R.id.title);
            holder.statusView = view.findViewById(R.id.book_status);
            holder.iconView = view.findViewById(R.id.icon);
            holder.dividerView = view.findViewById(R.id.navigation_divider);

            view.setTag(holder);
        } else {
            holder = (ItemViewHolder) view.getTag();
        }

        holder.titleView.setText(item.name);
        holder.iconView.setImageResource(item.iconRes);

        // Both branches set the text color, icon filter and background, since a recycled row keeps
        // whatever colors its previous item left.
        if (item.checked) {
            holder.titleView.setTextColor(selectedTextColor);
            holder.iconView.setColorFilter(selectedTextColor);
            view.setBackgroundColor(activeBackgroundColor);
        } else {
            holder.titleView.setTextColor(inactiveTextColor);
            holder.iconView.setColorFilter(inactiveTextColor);
            view.setBackgroundColor(inactiveBackgroundColor);
        }

        return view;
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
    }

    /**
     * Every item whose id matches gets the given flag and all others are cleared. For example,
     * with items 4, 5 and 8, setSelectedId(5, true) leaves only 5 checked, and setSelectedId(5,
     * false) leaves none checked.
     */
    public void setSelectedId(int id, boolean checked) {
        for (int index = 0; index < items.size(); index++) {
            NavigationItem item = items.get(index);

            if (item.id == id) {
                item.checked = checked;
            } else {
                item.checked = false;
            }
        }

        notifyDataSetChanged();
    }

}
