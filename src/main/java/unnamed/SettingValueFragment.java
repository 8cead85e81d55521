/*
 * Shows the stored commands on a settings screen. initViews loads every row through
 * MobileOperationCommandTable and binds the list to a ConfigValueAdapter, which shows each
 * TripData's tripId and passengerName in a two-text row. The MainActivity cached in onPreViewReady
 * is used by initViews and onBackPressed, so it must be set first. Pressing back replaces this
 * screen with the debug fragment.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;

import java.util.ArrayList;
import java.util.List;

public class SettingValueFragment extends BaseFragment implements BackPressHandler
{
	private MainActivity activity;

	public static SettingValueFragment newInstance()
	{
		SettingValueFragment fragment = new SettingValueFragment();
		// The arguments carry the title string and the layout that the base fragment uses.
		Bundle args = createArgumentsWithTitle(R.string.setting_config_value, R.layout.setting_show_config_value_fragment);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onPreViewReady(View rootView)
	{
		// The cast throws ClassCastException if the fragment is hosted by any activity other than
		// MainActivity.
		this.activity = (MainActivity) getActivity();
	}

	@Override
	public void initViews(View rootView)
	{
		ListView lvValue = (ListView) rootView.findViewById(R.id.lst_value);
		ArrayList<TripData> lstCommand = MobileOperationCommandTable.queryAllCommands(activity);
		ConfigValueAdapter configValueAdapter = new ConfigValueAdapter(activity, lstCommand);
		lvValue.setAdapter(configValueAdapter);
	}

	public String getResourceLabel(int resourceId)
	{
		Resources r = getResources();
		// Returns the resource entry name with underscores turned into spaces: an entry named
		// setting_config_value gives "setting config value".
		return r.getResourceEntryName(resourceId).replace("_", " ");
	}

	@Override
	public void onBackPressed()
	{
		activity.showFragmentDefault((BaseFragment) DebugFragment.newInstance());
	}

	public class ConfigValueAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private Activity context;
		private List<TripData> items;

		public ConfigValueAdapter(Activity context, List<TripData> items)
		{
			this.context = context;
			this.items = items;
			this.inflater = this.context.getLayoutInflater();
		}

		@Override
		public int getCount()
		{
			return this.items.size();
		}

		@Override
		public TripData getItem(int position)
		{
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The row position doubles as the id, so ids do not stay with an item when the list
			// changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TripData curItem = getItem(position);
			ViewHolder holder;
			// Only new rows are inflated, and their text views are cached in a ViewHolder tag.
			// Recycled rows reuse that tag and skip findViewById.
			if(convertView == null)
			{
				convertView = this.inflater.inflate(R.layout.setting_show_config_value_item, parent, false);
				holder = new ViewHolder();
				holder.nameView = (ExtendedTextView) convertView.findViewById(R.id.name);
				holder.valueView = (ExtendedTextView) convertView.findViewById(R.id.value);
				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();
			// Concatenating with an empty string turns tripId into text.
			holder.nameView.setText(curItem.tripId + "");
			holder.valueView.setText(curItem.passengerName);
			// Each item is logged every time its row is bound, including when a row is scrolled
			// back into view.
			LogUtils.logDetailed(curItem);
			return convertView;
		}
		private class ViewHolder
		{
			private ExtendedTextView nameView;
			private ExtendedTextView valueView;
		}
	}
}
