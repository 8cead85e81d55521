/*
 * Shows the most recent BlackBoxFrame events in a debug list. The arguments built by newInstance
 * pick the title and list layout. onPreViewReady caches the hosting MainActivity, and initViews
 * then uses it to build the MessageAdapter, so onPreViewReady must run first. Each event passed to
 * onXcEvent is appended to the adapter, which drops old entries and redraws, and pressing back
 * swaps in a fresh DebugFragment.
 */
package unnamed;

import android.app.Activity;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BlackBoxMessageFragment extends BaseFragment implements BackPressHandler {

    private MainActivity mainActivity;
    private MessageAdapter adapter;

    public static BlackBoxMessageFragment newInstance() {
        BlackBoxMessageFragment fragment = new BlackBoxMessageFragment();
        Bundle args = BaseFragment.createArgumentsWithTitle(R.string.zdebug_ShowBlackBoxMessageFragment_title,
                R.layout.zdebug_listview_fragment);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Synchronized so that concurrent events append to the adapter's list one at a time.
     */
    @Override
    public synchronized <T> void onXcEvent(BlackBoxFrame event) {
        adapter.addMessage(event);
    }

    @Override
    public void onPreViewReady(View rootView) {
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public void initViews(View rootView) {
        ListView listView = (ListView) rootView.findViewById(R.id.lst_value);
        // The adapter takes its layout inflater from the activity in its constructor, so
        // mainActivity must already be set by onPreViewReady.
        adapter = new MessageAdapter(mainActivity);
        listView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        mainActivity.showFragmentDefault((BaseFragment) DebugFragment.newInstance());
    }

    public class MessageAdapter extends BaseAdapter {
        /**
         * Hours and minutes are not zero-padded, so 9 h 5 min 3.042 s prints as 9:5:03.042.
         */
        SimpleDateFormat timeFormat = new SimpleDateFormat("H:m:ss.SSS", Locale.getDefault());
        private int maxItems = 15;
        private Activity activity;
        private List<BlackBoxFrame> messages;
        private LayoutInflater inflater;

        public MessageAdapter(Activity activity) {
            this.activity = activity;
            this.messages = new ArrayList<>();
            this.inflater = this.activity.getLayoutInflater();
        }

        public void addMessage(BlackBoxFrame message) {
            // The oldest entry is removed before the add, and only when the size is above
            // maxItems, so the list settles at 16 entries: at 15 nothing is removed and the add
            // makes 16, and at 16 one is dropped and the add brings it back to 16.
            if (messages.size() > maxItems) {
                messages.remove(0);
            }
            messages.add(message);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public BlackBoxFrame getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            BlackBoxFrame message = getItem(position);
            ItemHolder holder;
            // A recycled row already carries its ItemHolder as its tag, so the inflate and the
            // view lookups are skipped.
            if (view == null) {
                view = inflater.inflate(R.layout.zdebug_value_item, viewGroup, false);
                holder = new ItemHolder();
                holder.nameView = (ExtendedTextView) view.findViewById(R.id.name);
                holder.valueView = (ExtendedTextView) view.findViewById(R.id.value);
                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }
            holder.nameView.setText(timeFormat.format(message.getTimestamp()));
            // The value column shows the frame name followed by its payload fields in braces, as
            // formatted by LogUtils.describeFields.
            holder.valueView.setText(message.getName() + "{" + LogUtils.describeFields(message.payload) + "}");
            return view;
        }

        private class ItemHolder {
            private ExtendedTextView nameView;
            private ExtendedTextView valueView;
        }
    }
}
