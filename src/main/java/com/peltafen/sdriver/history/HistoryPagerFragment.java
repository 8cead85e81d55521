/*
 * Hosts a two-tab pager of trip statistics and trip details, driven by a date range picked in a
 * filter dialog. The range is held both as calendars, for the dialog and the visible labels, and
 * as server-time seconds handed to the tabs. applyDateRange returns the pager to the first tab,
 * updates labels and seconds, then calls onAction on the current tab. Switching tabs calls
 * onUpdate on the new tab with the stored range and filter types, and showTotalCount lets a tab
 * put its total in the menu.
 */
package com.peltafen.sdriver.history;

import android.view.MenuItem;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.peltafen.base.base.BaseComponent;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.widget.ExtendedTextView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.R;
import unnamed.AppUtils;
import unnamed.DateFilter;
import unnamed.HistoryFilterFragment;
import unnamed.PageAdapter;
import unnamed.SessionStore;

public class HistoryPagerFragment extends BaseFragment implements View.OnClickListener, HistoryFilterFragment
        .OnFilterSelectedListener {

    /**
     * Start and end of the chosen range in server seconds, shared with whichever tab is selected.
     */
    protected long fromSeconds;
    protected long toSeconds;

    private Calendar fromCalendar;
    private Calendar toCalendar;

    protected TabLayout tabLayout;
    protected ViewPager viewPager;

    protected PageAdapter pagerAdapter;

    protected ArrayList<BaseComponent> fragments;

    private HistoryActivity activity;

    /**
     * Filter types from the last dialog choice; null until the dialog has returned once.
     */
    private List<Byte> filterTypes;

    /**
     * Last selected tab; reapplied in initViews and used to pick which tab gets onAction.
     */
    private int currentPage = 0;

    public static HistoryPagerFragment newInstance() {

        HistoryPagerFragment fragment = new HistoryPagerFragment();

        fragment.setArguments(BaseFragment.createArguments(
                0,
                R.string.history_title,
                R.layout.history_viewpager_layout,
                R.menu.history));

        return fragment;
    }

    @Override
    public void onPreViewReady(View view) {
        // Requires the host to be a HistoryActivity, or this cast throws.
        activity = (HistoryActivity) getActivity();
        activity.setupHistoryScreen();
        fragments = new ArrayList<>();
    }

    @Override
    public void initViews(View view) {
        View layout = view.findViewById(R.id.history_date_layout);
        layout.setOnClickListener(this);

        viewPager = (ViewPager) view.findViewById(R.id.HistoryViewPagerFragment_pager);
        // Tab order matters: index 0 is statistics, which applyDateRange selects first.
        fragments.add(new StatisticalFragment(this));
        fragments.add(new HistoryDetailTabView(activity));

        pagerAdapter = new PageAdapter(fragments);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) view.findViewById(R.id.HistoryViewPagerFragment_tabs);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new TabPageChangeListener(tabLayout));
        viewPager.setCurrentItem(currentPage);
    }

    public void showTotalCount(int total) {

        // The menu is not there until it has been created, so early calls do nothing.
        if (menu == null) {
            return;
        }

        MenuItem item = menu.findItem(R.id.menu_total);

        // A negative total hides the count, as the statistics tab sends -1 after a failed load.
        if (total < 0) {
            item.setVisible(false);
            return;
        }

        View menuView = item.getActionView();

        ExtendedTextView textView = (ExtendedTextView) menuView.findViewById(R.id.menu_textview);
        textView.setText(String.valueOf(total));
        item.setVisible(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.history_date_layout) {
            activity.showDialog(HistoryFilterFragment.newInstance(new DateFilter(fromCalendar, toCalendar), this));
        }
    }

    /**
     * Both ends are set to the current time.
     */
    public void applyDefaultDateRange() {
        applyDateRange(Calendar.getInstance(), Calendar.getInstance());
    }

    private void applyDateRange(Calendar fromCal, Calendar toCal) {

        viewPager.setCurrentItem(0);

        fromCalendar = fromCal;
        showFromDate(getView(), fromCal);
        toCalendar = toCal;
        showToDate(getView(), toCal);

        fromSeconds = fromDateSeconds(fromCal);
        toSeconds = toDateSeconds(toCal);

        // Only the current tab is told to reload; the other tab picks up the range through
        // onUpdate when it is selected.
        fragments.get(this.currentPage).onAction(fromSeconds, toSeconds, filterTypes);
    }

    protected void showToDate(View parentView, Calendar toCalendar) {
        ExtendedTextView textView = (ExtendedTextView) parentView.findViewById(R.id.history_to_date);
        textView.setText(activity.getString
                (R.string.history_to_date, AppUtils.formatDate(toCalendar.getTimeInMillis())));
    }

    /**
     * Drops minutes, seconds and milliseconds but keeps the hour, then adds the server delta; e.g.
     * 10:37:12.500 with a 2000 ms delta becomes 10:00:00 plus 2 s. The passed calendar is changed
     * too, and it is the same object kept in toCalendar.
     */
    private long toDateSeconds(Calendar cal) {

        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);

        long calMil = cal.getTimeInMillis();
        long deltaTime = SessionStore.getDeltaTime();

        return (calMil + deltaTime) / 1000;
    }

    /**
     * Same truncation and delta as toDateSeconds, applied to the start calendar.
     */
    private long fromDateSeconds(Calendar cal) {

        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);

        long calMil = cal.getTimeInMillis();
        long deltaTime = SessionStore.getDeltaTime();

        return (calMil + deltaTime) / 1000;
    }

    @Override
    public void onFilterSelected(Calendar fromDate, Calendar toDate, List<Byte> filterTypes) {
        this.filterTypes = filterTypes;
        applyDateRange(fromDate, toDate);
    }

    protected void showFromDate(View parentView, Calendar fromCalendar) {
        ExtendedTextView textView = (ExtendedTextView) parentView.findViewById(R.id.history_from_date);
        textView.setText(activity.getString(R.string.history_from_date, AppUtils.formatDate
                (fromCalendar.getTimeInMillis())));
    }

    public class TabPageChangeListener extends TabLayout.TabLayoutOnPageChangeListener {

        public TabPageChangeListener(TabLayout tabLayout) {
            super(tabLayout);
        }

        /**
         * onPageScrolled and onPageScrollStateChanged below are empty and no override calls the
         * superclass; the tabs stay in step through setupWithViewPager.
         */
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            viewPager.setCurrentItem(position);
            // Tabs compare this range with what they last loaded, so switching alone need not
            // trigger a request.
            fragments.get(position).onUpdate(fromSeconds, toSeconds, filterTypes);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
