/*
 * Shows a dialog that lists every ClockType as a radio-style row and passes the chosen type to a
 * listener when OK is pressed. Building the adapter sets the dialog's selectedClock from the saved
 * Bluetooth config, so the preselection appears as soon as configureDialog installs the list.
 * Tapping a row's title, description or background goes through selectClock, which redraws the
 * list so that only the selected row shows the "on" icon. OK refuses with a toast while nothing is
 * selected, and otherwise dismisses before notifying.
 */
package unnamed;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.module.blackbox.BlackBoxPrefs;
import com.peltafen.widget.ExtendedTextView;

import java.util.Arrays;
import java.util.List;

public class ChoiceClockDialog extends ContentDialog {

    private BaseActivity activity;
    private ClockChoiceListener listener;
    /**
     * Shared by the OK handler and the adapter; it stays null until the adapter constructor picks
     * a saved or default type.
     */
    private ClockType selectedClock;

    ChoiceClockDialog(BaseActivity screen, ClockChoiceListener listener1) {
        super(screen, R.layout.setting_choice_clock_dialog);
        this.activity = screen;
        this.listener = listener1;
    }

    @Override
    public void configureDialog(final Dialog dialog) {
        ListView list = (ListView) dialog.findViewById(R.id.ChoiceClock_listview);
        // Constructing the adapter is what sets selectedClock, so this must run before OK can
        // succeed without the toast.
        ClockAdapter adapter = new ClockAdapter();
        list.setAdapter(adapter);
        dialog.findViewById(R.id.ChoiceClock_btn_ok).setOnClickListener(v -> {
            // This only stays null when the ClockType list is empty, because the adapter
            // constructor otherwise assigns a value.
            if (selectedClock == null) {
                Toaster.show(activity, R.string.setting_choice_clock_alert);
                return;
            }
            // The dialog closes before the listener runs, so a listener that opens another dialog
            // does not stack it under this one.
            dismiss();
            if (listener != null) {
                listener.onClockChosen(selectedClock);
            }
        });
    }

    public interface ClockChoiceListener {
        void onClockChosen(ClockType clockType);
    }

    private class ClockAdapter extends BaseAdapter {
        private List<ClockType> clockList;

        @Override
        public int getCount() {
            return clockList.size();
        }

        @Override
        public ClockType getItem(int position) {
            return clockList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ClockType item = getItem(position);
            ClockItemHolder holder;
            // Rows are inflated once and then reused through the view holder stored in the tag,
            // which saves repeated findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.choice_clock_item, parent, false);
                ExtendedTextView titleView = (ExtendedTextView) convertView.findViewById(R.id.ChoiceClock_title);
                ExtendedTextView descView = (ExtendedTextView) convertView.findViewById(R.id.ChoiceClock_desc);
                ImageView iconView = (ImageView) convertView.findViewById(R.id.ChoiceClock_icon_choice);
                holder = new ClockItemHolder(titleView, descView, iconView);
                convertView.setTag(holder);
            } else {
                holder = (ClockItemHolder) convertView.getTag();
            }
            holder.titleView.setText(item.title);
            holder.descView.setText(item.description);
            // Identity comparison is enough here because each enum constant is a single instance.
            if (selectedClock == item) {
                holder.iconView.setImageResource(R.drawable.ic_btn_radio_on);
            } else {
                holder.iconView.setImageResource(R.drawable.ic_btn_radio_off);
            }

            // Listeners are set again on every bind because a recycled row may now show a
            // different item.
            holder.titleView.setOnClickListener(v -> selectClock(item));
            holder.descView.setOnClickListener(v -> selectClock(item));
            convertView.setOnClickListener(v -> selectClock(item));
            return convertView;
        }

        /**
         * This writes the outer dialog's selectedClock while the adapter is built. A saved
         * clockType outside the list, such as 5 with three types, falls back to the
         * DEFAULT_CLOCK_TYPE resource.
         */
        private ClockAdapter() {
            BlackBoxPrefs.BluetoothConfig config = BlackBoxPrefs.getBluetoothConfig(activity);
            clockList = Arrays.asList(ClockType.values());
            if (!AppUtils.isEmptyCollection(clockList)) {
                if (config.clockType >= 0 && config.clockType < clockList.size()) {
                    selectedClock = clockList.get(config.clockType);
                } else {
                    selectedClock = clockList.get(activity.getIntegerRes(R.integer.DEFAULT_CLOCK_TYPE));
                }
            }
        }

        private void selectClock(ClockType clockTo) {
            // Tapping the row that is already selected returns here and skips a redraw.
            if (clockTo == selectedClock) {
                return;
            }
            selectedClock = clockTo;
            // Redrawing every visible row switches the previously selected row back to the off
            // icon.
            notifyDataSetChanged();
        }

        /**
         * Holds the three child views that are found once for each inflated row.
         */
        private class ClockItemHolder {
            private ExtendedTextView titleView;
            private ExtendedTextView descView;
            private ImageView iconView;

            private ClockItemHolder(ExtendedTextView titleView, ExtendedTextView descView, ImageView iconView) {
                this.titleView = titleView;
                this.descView = descView;
                this.iconView = iconView;
            }
        }
    }
}
