/*
 * Logs a driver in through a DriverSession, opens the lock history screen from the drawer, and
 * checks each of its three tabs in turn. Each step follows the same order. An action starts a
 * request, runLooper waits until the session's server has recorded the named call, and a second
 * runLooper with a condition that never holds lets the reply reach the views. Only then are the
 * adapters read. The violations tab is then switched to the second date preset and checked again.
 */
package com.peltafen.sdriver.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.peltafen.sdriver.DriverSession;
import com.peltafen.sdriver.general.NavigationUserActivity;
import com.peltafen.sdriver.lock.history.LockHistoryActivity;
import com.peltafen.widget.PagerSlidingTabStrip;
import com.peltafen.widget.loadmore.ExpandedTabView;
import com.peltafen.widget.loadmore.ExtendedTabView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.R;

/** Lock and violation history from the drawer, in its three tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.peltafen.application.RobolectricHostApplication.class)
public class LockHistoryScreenTest {

    @Test
    public void lockHistoryShowsViolationSummaryLocksAndViolationsByDay() throws Exception {
        // Try-with-resources closes the session even when an assertion throws, so a failure does
        // not leave a session open for the next test.
        try (DriverSession session = new DriverSession()) {
            LockHistoryActivity locks = Drawer.open(session.login(), NavigationUserActivity.NAV_ID_LOCK_HISTORY);
            // Only waits for the request to be recorded; the views are not filled yet at this
            // point.
            DriverSession.runLooper(30, () -> session.server.calls.contains("GetDriverViolationSummary"));
            // A condition that is always false makes runLooper use its whole bound, so the work
            // posted after the reply has time to run.
            DriverSession.runLooper(3, () -> false);
            // Today: one violation by points and one public, one row each.
            ExtendedTabView summary = locks.findViewById(R.id.LockViolateStatistic_loadmore);
            // The test treats one adapter row as not being an entry, so an adapter count of 3
            // means the 2 entries of today.
            assertEquals(2, summary.listView.getAdapter().getCount() - 1);
            // The list of texts is passed as the message, so a failure shows what the rows
            // actually held.
            assertTrue(rowTexts(summary.listView).toString(), rowTexts(summary.listView).containsAll(Arrays.asList("Points", "Public violations")));

            // The tab strip's first child holds one view per tab: index 1 is the lock tab and
            // index 2 the violations tab.
            ViewGroup tabs = (ViewGroup) ((PagerSlidingTabStrip) locks.findViewById(R.id.LockHistoryPagerFragment_tabs))
                    .getChildAt(0);
            tabs.getChildAt(1).performClick();
            DriverSession.runLooper(30, () -> session.server.calls.contains("GetDriverLockAutoHistories"));
            DriverSession.runLooper(3, () -> false);
            // Today's lock after the violation by points, and its unlock.
            ExtendedTabView lockList = locks.findViewById(R.id.LockHistoryTabView_loadmore);
            // The same one-row offset as the summary: 3 adapter rows stand for today's lock and
            // its unlock.
            assertEquals(2, lockList.listView.getAdapter().getCount() - 1);
            assertTrue(rowTexts(lockList.listView).toString(), rowTexts(lockList.listView).contains("Refused a trip"));

            tabs.getChildAt(2).performClick();
            DriverSession.runLooper(30, () -> session.server.calls.contains("GetDriverViolationDetail"));
            DriverSession.runLooper(3, () -> false);
            ExpandedTabView violations = locks.findViewById(R.id.LockViolateHistoryFragment_loadmore);
            assertEquals(1, violations.listView.getExpandableListAdapter().getGroupCount());
            // Today's single day group holds the same 2 violations that the summary counted.
            assertEquals(2, violations.listView.getExpandableListAdapter().getChildrenCount(0));
            // The last 7 days: 4 violations in 3 days.
            locks.findViewById(R.id.lock_history_date_layout).performClick();
            DriverSession.runLooper(3, () -> false);
            ListView presets = locks.getLastFragmentDialog().getView().findViewById(R.id.history_filter_listview);
            // Clearing the recorded calls makes the wait below end only on the request the preset
            // sends, not on the one made when the tab opened.
            session.server.calls.clear();
            // Position 1 with id 1 is the second preset, the last 7 days; the view argument can be
            // null because only the position and id are passed on.
            presets.performItemClick(null, 1, 1);
            DriverSession.runLooper(30, () -> session.server.calls.contains("GetDriverViolationDetail"));
            DriverSession.runLooper(3, () -> false);
            // 2 + 1 + 1 = 4 violations across 3 day groups, which matches the comment above.
            assertEquals(3, violations.listView.getExpandableListAdapter().getGroupCount());
            assertEquals(Arrays.asList(2, 1, 1), Arrays.asList(
                    violations.listView.getExpandableListAdapter().getChildrenCount(0),
                    violations.listView.getExpandableListAdapter().getChildrenCount(1),
                    violations.listView.getExpandableListAdapter().getChildrenCount(2)));
        }
    }

    /** The texts of every row the list's adapter has, shown or not. */
    private static List<String> rowTexts(ListView list) {
        // getView is called with no view to reuse, so each row is built fresh, including rows that
        // are not laid out on screen. Rows that come back null are skipped.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row != null) {
                texts.addAll(Drawer.texts(row));
            }
        }
        return texts;
    }
}
