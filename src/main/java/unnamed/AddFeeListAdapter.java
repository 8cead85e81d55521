/*
 * Shows a list of FeeEntry rows, each with the fee type, its amount formatted into a string
 * resource, and edit and delete buttons that call back into the AddFeeFragment. Each row view is
 * inflated once and its child views are cached in a ViewHolder stored as the view's tag, so
 * recycled rows are only rebound in getView. The list reference can be swapped with setItems, and
 * getCount and getItem both treat a null list as empty.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.widget.ExtendedTextView;

import java.util.List;

public class AddFeeListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<FeeEntry> items;
	private BaseActivity activity;
	private AddFeeFragment listener;

	public AddFeeListAdapter(BaseActivity activity, AddFeeFragment listener, List<FeeEntry> items) {
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.listener = listener;
		this.items = items;
	}

	public void setItems(List<FeeEntry> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows rather than failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup root) {
		ViewHolder holder;
		// Inflation and view lookups happen only for a new row; a recycled row reuses the holder
		// saved in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.addfee_list_value_item, root, false);
			holder.textLayout = convertView.findViewById(R.id.add_fee_list_value_layou_text);
			holder.typeText = convertView.findViewById(R.id.add_fee_list_value_type);
			holder.moneyText = convertView.findViewById(R.id.add_fee_list_value_money);
			holder.editButton = convertView.findViewById(R.id.add_fee_list_value_edit);
			holder.deleteButton = convertView.findViewById(R.id.add_fee_list_value_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FeeEntry fee = getItem(pos);
		if (fee != null) {
			// The text is cleared when there is no fee type, so a recycled row does not keep the
			// previous fee's type.
			if (fee.feeType != null) {
				holder.typeText.setText(fee.feeType.message);
			} else {
				holder.typeText.setText("");
			}
			String text = activity.getString(R.string.add_fee_item_value,
					AppUtils.formatRoundedThousands(fee.amount));
			holder.moneyText.setText(text);
			// Listeners are set again on every bind, so a recycled row acts on the fee it now
			// shows, not the one it first held.
			holder.editButton.setOnClickListener(v -> listener.onEditFee(fee));
			holder.textLayout.setOnClickListener(v -> listener.onEditFee(fee));
			holder.deleteButton.setOnClickListener(v -> listener.confirmDeleteFee(fee));
		}

		return convertView;
	}

	private void prefetchItem(int pos) {
		getItem(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The id is the position itself, so an item's id changes when items before it are added or
		// removed.
		return pos;
	}

	@Override
	public FeeEntry getItem(int pos) {
		// A position at or past the end returns null, and getView then leaves the row's contents
		// unchanged.
		if (items != null && pos < items.size()) {
			return items.get(pos);
		}
		return null;
	}

	private class ViewHolder {
		View textLayout;
		ExtendedTextView typeText;
		ExtendedTextView moneyText;
		ImageView editButton;
		ImageView deleteButton;
	}
}
