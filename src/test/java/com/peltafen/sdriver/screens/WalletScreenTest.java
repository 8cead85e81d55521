/*
 * Enables the wallet in the server's settings, opens it from the drawer and checks the balance and
 * the first page of the last 30 days. It then loads the next page through the fragment, checking
 * that every entry sits under its own day's header. Finally it runs the 7-day search from the
 * menu. The search replaces the money fragment with WalletSearchFragment, so its list is found
 * again before it is checked.
 */
package com.peltafen.sdriver.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListAdapter;
import android.widget.ListView;

import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.general.NavigationUserActivity;
import com.peltafen.sdriver.wallet.WalletActivity;
import com.peltafen.sdriver.wallet.WalletMoneyFragment;
import com.peltafen.sdriver.wallet.WalletSearchFragment;
import com.peltafen.sdriver.wallet.WalletTransaction;
import com.peltafen.widget.loadmore.ExpandedTabView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.AppUtils;
import unnamed.R;
import unnamed.SessionStore;

/** The wallet from the drawer: balance, the last transactions, a date search grouped by day. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class WalletScreenTest {

    @Test
    public void walletShowsBalanceLastTransactionsAndASearchByDay() throws Exception {
        try (DriverSession session = new DriverSession()) {
            // The company has the wallet on (the stand-in's sample has it off).
            session.server.data.settings.put("ENABLE_WALLET", true);
            WalletActivity wallet = Drawer.open(session.login(), NavigationUserActivity.NAV_ID_WALLET);
            // GetWalletHistory fills both the balance and the list.
            DriverSession.runLooper(30, () -> session.server.calls.contains("GetWalletHistory"));
            DriverSession.runLooper(3, () -> false);
            // The balance after all entries; the last 30 days' first page: 15 entries of 8 days.
            assertTrue(Drawer.texts(wallet.getWindow().getDecorView()).contains("2.068.800"));
            ExpandedTabView list = wallet.findViewById(R.id.WalletMoney_loadmore_listview);
            assertEquals(8, list.listView.getExpandableListAdapter().getGroupCount());
            // The first page holds 15 entries spread over 8 day groups.
            assertEquals(15, Drawer.childCount(list.listView));

            // The next page: each entry sits under the header of its own day.
            session.server.calls.clear();
            ((WalletMoneyFragment) wallet.getCurrentFragment()).shouldLoadMore();
            // The next page is requested directly through shouldLoadMore instead of by scrolling
            // the list.
            DriverSession.runLooper(30, () -> session.server.calls.contains("GetWalletHistory"));
            DriverSession.runLooper(3, () -> false);
            ExpandableListAdapter days = list.listView.getExpandableListAdapter();
            assertTrue(Drawer.childCount(list.listView) > 15);
            for (int group = 0; group < days.getGroupCount(); group++) {
                for (int child = 0; child < days.getChildrenCount(group); child++) {
                    WalletTransaction entry = (WalletTransaction) days.getChild(group, child);
                    // Group keys and entry timestamps are in seconds, and getDeltaTime is
                    // subtracted only after the multiplication by 1000, so it is taken as
                    // milliseconds. For example, a group key of 1000 becomes 1,000,000 ms before
                    // it is formatted. Each entry must format to the same date as its group.
                    assertEquals(AppUtils.formatDate((Long) days.getGroup(group) * 1000),
                            AppUtils.formatDate(entry.timestamp * 1000 - SessionStore.getDeltaTime()));
                }
            }

            // The search button opens the same date-preset dialog that the other history screens
            // use.
            shadowOf(wallet).clickMenuItem(R.id.menu_search_btn);
            DriverSession.runLooper(3, () -> false);
            ListView presets = wallet.getLastFragmentDialog().getView().findViewById(R.id.history_filter_listview);
            session.server.calls.clear();
            // Preset 1 is the last 7 days.
            presets.performItemClick(null, 1, 1);
            DriverSession.runLooper(30, () -> session.server.calls.contains("GetWalletHistory"));
            DriverSession.runLooper(3, () -> false);
            // The last 7 days (8 dates): 16 entries, the first page grouped by day.
            assertTrue(wallet.getCurrentFragment() instanceof WalletSearchFragment);
            // The search fragment has its own list, so the earlier reference would still point at
            // the money fragment's list.
            list = Drawer.find(wallet.getWindow().getDecorView(), ExpandedTabView.class);
            assertEquals(8, list.listView.getExpandableListAdapter().getGroupCount());
            assertEquals(15, Drawer.childCount(list.listView));
            // The first day group holds 4 of the 15 entries on the first page.
            assertEquals(4, list.listView.getExpandableListAdapter().getChildrenCount(0));
        }
    }
}
