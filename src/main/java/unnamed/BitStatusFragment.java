/*
 * Debug screen that reads an integer from an edit field and lists, for each TripBooking.BitItem,
 * the option BitFlags.getValue picks for that integer. initViews wires the field, the list and the
 * confirm button, and fills the list for 0. refreshValues reparses the text and reloads the
 * adapter when the keyboard's Done action or the confirm button fires. initViews uses
 * mainActivity, so it needs onPreViewReady to have stored the activity first. Back press shows
 * DebugFragment instead.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ImageEditTextLayout;

public class BitStatusFragment extends BaseFragment implements BackPressHandler {
    private MainActivity mainActivity;
    private ValueAdapter valueAdapter;
    ImageEditTextLayout editLayout;


    public static BitStatusFragment newInstance() {
        BitStatusFragment fragment = new BitStatusFragment();
        fragment.setArguments(createArgumentsWithTitle(R.string.setting_title,
                R.layout.zdebug_bit_status_fragment));
        return fragment;
    }

    /**
     * Rebuilds every row from the integer AppUtils.parseIntSafe makes of the current field text;
     * it runs from the Done action and the confirm button.
     */
    private void refreshValues() {
        valueAdapter.loadValues(AppUtils.parseIntSafe(editLayout.getText()));
        valueAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPreViewReady(View container) {
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public void initViews(View container) {
        editLayout = container.findViewById(R.id.BitStatusFragment_edt);
        editLayout.hideValueIcon();
        // The icon clears the field; it starts hidden.
        editLayout.getValueIcon().setOnClickListener(v -> editLayout.getEditText().setText(""));
        editLayout.setText(String.valueOf(0));
        editLayout.addTextWatcher(new ValueTextWatcher(this));
        // Only IME_ACTION_DONE refreshes; returning false reports the action as not consumed,
        // leaving it to other handling.
        editLayout.setEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                refreshValues();
            }
            return false;
        });
        editLayout.getEditText().setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.full_transperent));
        ListView listView = container.findViewById(R.id.lst_value);
        valueAdapter = new ValueAdapter(mainActivity);
        listView.setAdapter(valueAdapter);
        // Fills the rows for 0, matching the text set above, so the list has content before any
        // input.
        valueAdapter.loadValues(0);
        container.findViewById(R.id.change_password_confirm)
                .setOnClickListener(v -> refreshValues());
    }

    @Override
    public void onBackPressed() {
        mainActivity.showFragmentDefault(DebugFragment.newInstance());
    }

    /**
     * List adapter whose rows are the entries of values; each row shows a BitItem name and the
     * option its stored index selects.
     */
    public class ValueAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Activity activity;
        /**
         * ArrayMap orders keys by hash code, so row order need not follow enum declaration order;
         * getItem uses keyAt, which follows the same ordering.
         */
        private ArrayMap<TripBooking.BitItem, Integer> values;

        public ValueAdapter(Activity activity) {
            this.activity = activity;
            values = new ArrayMap<>();
            inflater = this.activity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public TripBooking.BitItem getItem(int position) {
            return values.keyAt(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            TripBooking.BitItem item = getItem(i);
            ValueAdapter.ViewHolder holder;
            // A fresh row is inflated and its two text views cached in the tag; a recycled row
            // reuses that cached holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.setting_show_config_value_item, parent, false);
                holder = new ValueAdapter.ViewHolder();
                holder.name = convertView.findViewById(R.id.name);
                holder.value = convertView.findViewById(R.id.value);
                convertView.setTag(holder);
            } else {
                holder = (ValueAdapter.ViewHolder) convertView.getTag();
            }
            holder.name.setText(item.name());
            // The stored integer indexes the item's options through AppUtils.enumAt, and that
            // option's toString is shown.
            holder.value.setText(AppUtils.enumAt(item.getOptions(), values.get(item)).toString());
            return convertView;
        }

        /**
         * Clears and refills one entry per BitItem, so after a load the count equals the number of
         * BitItem constants.
         */
        private void loadValues(int flag) {
            values.clear();
            for (TripBooking.BitItem item : TripBooking.BitItem.values()) {
                values.put(item, BitFlags.getValue(item, flag));
            }

            notifyDataSetChanged();
        }

        private class ViewHolder {
            private ExtendedTextView name, value;

            private ViewHolder() {

            }
        }
    }
}
