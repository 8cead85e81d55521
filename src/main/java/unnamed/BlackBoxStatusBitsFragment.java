/*
 * Debug screen that lists which named status flags are set in a black box status word. initViews
 * fills the input and the BitStatusAdapter from the newest ping packet's flags. refreshBitStatus
 * re-reads the typed number and rebuilds the rows when the user presses Done or taps the confirm
 * button. initViews relies on onPreViewReady having set activity37 first. Back opens a new
 * DebugFragment.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ImageEditTextLayout;

import java.util.ArrayList;
import java.util.List;

public class BlackBoxStatusBitsFragment extends BaseFragment implements BackPressHandler {
    private MainActivity activity37;
    ImageEditTextLayout input;
    private BitStatusAdapter adapter;

    public static BlackBoxStatusBitsFragment newInstance() {
        BlackBoxStatusBitsFragment fragment = new BlackBoxStatusBitsFragment();
        fragment.setArguments(BaseFragment.createArgumentsWithTitle(R.string.setting_title, R.layout.zdebug_bit_status_fragment));
        return fragment;
    }

    private void refreshBitStatus() {
        int status = AppUtils.parseIntSafe(input.getText());
        adapter.setStatus(status);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPreViewReady(View parent) {
        activity37 = (MainActivity) getActivity();
    }

    @Override
    public void initViews(View v) {
        input = (ImageEditTextLayout) v.findViewById(R.id.BitStatusFragment_edt);
        input.hideValueIcon();
        // The clear icon empties the field, and the BitStatusTextWatcher added next hides the icon
        // again once the text is empty.
        input.getValueIcon().setOnClickListener((view) -> {
            input.getEditText().setText("");
        });
        input.addTextWatcher(new BitStatusTextWatcher(this));
        input.setEditorActionListener((v1, actionId, event) -> {
            // Only the Done action refreshes; returning false leaves the keyboard's own handling
            // of the action in place.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                refreshBitStatus();
            }
            return false;
        });

        input.getEditText().setBackgroundColor(ContextCompat.getColor(activity37, R.drawable.full_transperent));
        ListView lstBitDes = v.findViewById(R.id.lst_value);
        adapter = new BitStatusAdapter(activity37);
        lstBitDes.setAdapter(adapter);

        // Before the first ping, getStatus returns an empty packet, so the screen starts from that
        // packet's flags rather than failing.
        adapter.setStatus(activity37.getBlackBoxData().getStatus().flags);
        input.setText("" + activity37.getBlackBoxData().getStatus().flags);

        v.findViewById(R.id.change_password_confirm).setOnClickListener(o -> {
            refreshBitStatus();
        });
    }

    @Override
    public void onBackPressed() {
        activity37.showFragmentDefault(DebugFragment.newInstance());
    }

    public class BitStatusAdapter extends BaseAdapter {
        private Activity activity;
        private List<Pair<String, Boolean>> items;
        private LayoutInflater inflater;

        public BitStatusAdapter(Activity activity) {
            this.activity = activity;
            this.items = new ArrayList<>();
            this.inflater = activity.getLayoutInflater();
        }

        /**
         * Clears and rebuilds all five rows on each call, so rows from an earlier word never
         * linger.
         */
        private void setStatus(int bs_value) {
            items.clear();
            // STOP_CLOCK needs state 3, while ON_CLOCK and HAS_TRIP both test state 1 and so
            // always show the same value; states 0 and 2 leave all three false.
            items.add(new Pair<>("STOP_CLOCK",
                    decodeState(bs_value) == 3));
            items.add(new Pair<>("ON_CLOCK",
                    decodeState(bs_value) == 1));
            items.add(new Pair<>("HAS_TRIP",
                    decodeState(bs_value) == 1));
            // These rows test single bits directly: bit 20 for CAUGHT_USER and bit 11 for
            // CONNECT_CLOCK. A word of 2048 (1 << 11) has low bits 0, so it turns on CONNECT_CLOCK
            // and no other row.
            items.add(new Pair<>("CAUGHT_USER", ((bs_value >> 20) & 0x01) == 1));
            items.add(new Pair<>("CONNECT_CLOCK", ((bs_value >> 11) & 0x01) == 1));

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a fresh view stores its ViewHolder as its tag, and a reused view
            // reads that holder back instead of looking up its text views again.
            Pair<String, Boolean> item = getItem(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.setting_show_config_value_item, parent, false);
                holder = new ViewHolder();

                holder.nameView = (ExtendedTextView) convertView.findViewById(R.id.name);
                holder.valueView = (ExtendedTextView) convertView.findViewById(R.id.value);
                convertView.setTag(holder);
            } else {
                holder = (BitStatusAdapter.ViewHolder) convertView.getTag();
            }
            holder.nameView.setText(item.first);
            // The flag is shown as the text true or false.
            holder.valueView.setText(String.valueOf(item.second));
            return convertView;
        }

        @Override
        public Pair<String, Boolean> getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            private ExtendedTextView nameView;
            private ExtendedTextView valueView;
        }

        //Giải mã trạng thái của máy từ 2 bit thấp
        private int decodeState(int rawRes) {
            // Only the two lowest bits reach the result: Res is bit 0 and State is bit 1. So 6
            // (binary 110) gives Res 0, State 1 and result 2, and 5 (binary 101) gives 1, the same
            // as masking with 3.
            rawRes = rawRes & 0x07;//Lấy 3 bít riêng biêt về trang thái
            int Res = rawRes % 2;
            int State = ((rawRes >> 1) % 2);
            return State * 2 + Res;
        }
    }

}
