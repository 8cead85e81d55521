/*
 * Shows three history tabs in a ViewPager and holds one date range that it passes to whichever tab
 * is selected. The range is kept both as Calendars, for the filter dialog and the date labels, and
 * as epoch seconds (fromTime/toTime) for the tabs. onPreViewReady must run before initViews,
 * because it fetches the activity and creates the tabs list that initViews fills. A new range from
 * the filter dialog goes through applyDateRange to the current tab's onAction. A page change sends
 * the stored range to the new tab's onUpdate.
 */
package com.peltafen.sdriver.lock.history;

import unnamed.R;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.peltafen.base.base.BaseComponent;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.AppUtils;
import unnamed.DateFilter;
import unnamed.HistoryFilterFragment;
import unnamed.PageAdapter;
import unnamed.SessionStore;
import unnamed.UiUtils;

public class LockHistoryPagerFragment extends BaseFragment implements HistoryFilterFragment.OnFilterSelectedListener, ViewPager.OnPageChangeListener {
	
	private Calendar fromCalendar;
	private Calendar toCalendar;
	private ExtendedTextView fromDateView;
	private ExtendedTextView toDateView;
	private View dateLayout;
	protected ViewPager pager;
	protected ArrayList<BaseComponent> tabs;
	/**
	 * Epoch seconds from toEpochSeconds, so they are truncated to the hour and shifted by the
	 * session delta.
	 */
	protected long fromTime;
	protected long toTime;
	private LockHistoryActivity activity;

	/**
	 * These indices follow the order in which initViews adds the tabs.
	 */
	private final int TAB_FIRST = 0;
	private final int TAB_SECOND = 1;
	private final int TAB_THIRD = 2;
	private int selectedTab = TAB_FIRST;

	public static LockHistoryPagerFragment newInstance() {
		LockHistoryPagerFragment fragment = new LockHistoryPagerFragment();
		fragment.setArguments(BaseFragment.createArgumentsNoMenu(0, R.string.lock_history_title, R.layout.lock_history_pager_layout));
		return fragment;
	}

    @Override
    public void onPreViewReady(View rootView) {
        activity = (LockHistoryActivity) getActivity();
        activity.prepareHistoryPager();
        tabs = new ArrayList<>();
        // Both ends start at the current hour. toEpochSeconds mutates the Calendar passed to it,
        // which is harmless here because the instance is a throwaway.
        fromTime = toEpochSeconds(Calendar.getInstance());
        toTime = fromTime;
    }

    @Override
	public void initViews(View rootView) {
        fromDateView = rootView.findViewById(R.id.lock_history_from_date);
		toDateView = rootView.findViewById(R.id.lock_history_to_date);
		dateLayout = rootView.findViewById(R.id.lock_history_date_layout);
		// The dialog gets the current Calendars, and its result comes back through
		// onFilterSelected.
		dateLayout.setOnClickListener(view -> activity.showDialog(HistoryFilterFragment.newInstance(new DateFilter(fromCalendar, toCalendar), LockHistoryPagerFragment.this)));

		pager = (ViewPager) rootView.findViewById(R.id.LockHistoryPagerFragment_pager);
		tabs.add(new LockViolateStatistic(this));
		tabs.add(new LockHistoryTab(this));
		tabs.add(new LockViolateHistoryTab(this));
		PageAdapter pageAdapter = new PageAdapter(tabs);
		pager.setAdapter(pageAdapter);
		// A limit of 3 keeps all three tab pages alive, so each tab keeps its loaded list when
		// another tab is selected.
		pager.setOffscreenPageLimit(3);

		// This local variable shadows the tabs field, so the field's component list is untouched
		// below.
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.LockHistoryPagerFragment_tabs);
		tabs.setViewPager(pager);
		tabs.setOnPageChangeListener(this);

        applyDateRange(Calendar.getInstance(), Calendar.getInstance());
	}

	private void applyDateRange(Calendar fromCalendar, Calendar toCalendar) {
		// The selected tab is re-applied and the date selector's visibility updated before the
		// range is pushed to the tab.
		pager.setCurrentItem(selectedTab);
		updateDateLayout();
		this.fromCalendar = fromCalendar;
		showDate(fromCalendar, true);
		this.toCalendar = toCalendar;
		showDate(toCalendar, false);
		// The labels are drawn before this conversion. toEpochSeconds then truncates the stored
		// Calendars in place, so later dialogs see hour-aligned values.
		fromTime = toEpochSeconds(fromCalendar);
		toTime = toEpochSeconds(toCalendar);
		// Only the selected tab is told about the new range. The other tabs receive it through
		// onPageSelected when they are shown.
		tabs.get(selectedTab).onAction(fromTime, toTime);
	}

	// The date range selector is hidden on the first tab
	private void updateDateLayout() {
		if (selectedTab == TAB_FIRST) {
			UiUtils.hideView(dateLayout);
		}
		else {
			UiUtils.showView(dateLayout);
		}
	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {

	}

	@Override
	public void onPageSelected(int i) {
		// Re-selecting the current page does nothing.
		if (i == selectedTab) {
			return;
		}
		selectedTab = i;
		updateDateLayout();
		pager.setCurrentItem(i);
		// The tab compares this range with its last query and reloads only if the range differs.
		tabs.get(i).onUpdate(fromTime, toTime);
	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}

	public void refreshDateRange() {
		applyDateRange(fromCalendar, toCalendar);
	}

	// Truncates to the hour and returns epoch seconds shifted by the session's time delta
	public long toEpochSeconds(Calendar calendar) {
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		long time = calendar.getTimeInMillis();
		return (time + SessionStore.getDeltaTime())/1000;
	}

	@Override
	public void onFilterSelected(Calendar fromCalendar, Calendar toCalendar, List<Byte> statuses) {
		applyDateRange(fromCalendar, toCalendar);
	}

	/**
	 * isFromDate picks which label and which format string to use.
	 */
	protected void showDate(Calendar calendar, boolean isFromDate) {

		if (isFromDate) {
			fromDateView.setText(activity.getString(R.string.lock_history_from_date, AppUtils.formatDate(calendar.getTimeInMillis())));
		}
		else {
			toDateView.setText(activity.getString(R.string.lock_history_to_date, AppUtils.formatDate(calendar.getTimeInMillis())));
		}
	}
}
