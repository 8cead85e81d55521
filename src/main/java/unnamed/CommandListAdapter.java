/*
 * Feeds a list widget with one row per TripData. A row layout is inflated only when no recycled
 * view is offered, and its child views are cached in a holder stored as the view's tag. Every
 * row's icon depends on the single TripStatus given at construction, not on the item, and the row
 * text is the passenger name.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.peltafen.sdriver.main.common.TripStatus;
import com.peltafen.widget.ExtendedTextView;

import java.util.ArrayList;

public class CommandListAdapter extends BaseAdapter {

	private ArrayList<TripData> items;
	private LayoutInflater inflater;
	private Activity activity;
	private TripStatus status;

	public CommandListAdapter(Activity activity, ArrayList<TripData> items,
			TripStatus status) {
		this.activity = activity;
		this.items = items;
		this.status = status;

		// Taken once from the activity so that each getView call can reuse it.
		inflater = this.activity.getLayoutInflater();
	}

	// Only the statuses with ordinals 2 and 5 get an icon.
	private void applyStatusIcon(ImageView view) {
		switch (status.ordinal()) {
		case 2:
			view.setImageResource(R.drawable.ic_busy);
			break;
		case 5:
			view.setImageResource(R.drawable.ic_remove);
			break;
		default:
			break;
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public TripData getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		TripData info = getItem(position);
		// A null convertView means no recycled row is available. Otherwise the holder that setTag
		// stored when the row was first built is fetched back, so both branches must use the same
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.command_item, parent, false);

			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.ic_station);
			holder.nameView = (ExtendedTextView) convertView
					.findViewById(R.id.name);
			holder.selectionIcon = (ImageView) convertView
					.findViewById(R.id.item_selection);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Applied on every bind, not only on inflation, because a recycled row was built for an
		// earlier item.
		applyStatusIcon(holder.icon);

		holder.nameView.setText(info.passengerName);

		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row rather than once per
	 * bind.
	 */
	private class ViewHolder {
		private ImageView icon;
		private ImageView selectionIcon;
		private ExtendedTextView nameView;
	}
}
