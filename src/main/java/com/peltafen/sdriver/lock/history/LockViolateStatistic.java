/*
 * Shows a per-type summary of lock violations for the wallet held by the hosting
 * LockHistoryActivity. The constructor builds one loader request from the activity's transaction
 * id and type, and onViewInit wires the ExtendedTabView and starts the first load. Results come
 * back through StatisticCallback, where buildItems groups violations by type into StatisticItem
 * totals. ViolateStatisticAdapter then renders each group, and a nested ErrorItemAdapter lists
 * that group's individual violations. The tab view, loader and query live for the whole component,
 * so every refresh reuses the same request object.
 */
package com.peltafen.sdriver.lock.history;

import unnamed.R;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.peltafen.base.base.BaseComponent;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.NestedListView;
import com.peltafen.widget.loadmore.ExtendedTabView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppUtils;
import unnamed.LockStatisticLoader;
import unnamed.MiscUtil;
import unnamed.ResultCallback;

public class LockViolateStatistic extends BaseComponent {
  /**
   * Used as the list view's load-more threshold, not as a request page size.
   */
  private static final int PAGE_SIZE = 15;
  protected ExtendedTabView tabView;
  private LockStatisticLoader loader;
  private LockHistoryActivity activity;
  private LockStatisticLoader.Request query;
  private LockHistoryPagerFragment presenter;

  public LockViolateStatistic(LockHistoryPagerFragment fragment) {
    super(fragment.getBaseActivity(), R.string.lock_violate_statistic, R.layout.lock_violate_statistic);
    // The cast requires the fragment's base activity to be a LockHistoryActivity; any other
    // activity throws ClassCastException here.
    this.activity = (LockHistoryActivity) fragment.getBaseActivity();
    this.presenter = fragment;
    loader = new LockStatisticLoader(new StatisticCallback());
    // The query is built once, so later loads keep these wallet values and these time bounds.
    query = new LockStatisticLoader.Request(activity.walletData.transactionId, activity.walletData.type);
    Calendar calendar = Calendar.getInstance();
    // fromTime and toTime both come from the same unchanged Calendar instance through the
    // fragment's toEpochSeconds.
    query.fromTime = fragment.toEpochSeconds(calendar);
    query.toTime = fragment.toEpochSeconds(calendar);
  }

  /**
   * Guarded by tabView so repeated onViewInit calls neither rebind the refresh listener nor
   * reload.
   */
  private void initViews() {
    if (tabView != null) {
      return;
    }
    tabView = (ExtendedTabView) view.findViewById(R.id.LockViolateStatistic_loadmore);
    tabView.listView.setDividerHeight(0);
    tabView.listView.setThreshold(PAGE_SIZE);
    // Pull-to-refresh turns on the swipe spinner and reloads directly, skipping the full progress
    // view that refresh() shows.
    tabView.setOnRefreshListener(() -> {
      tabView.swipeRefresh.setRefreshing(true);
      loadStatistics();
    });
    refresh();
  }

  /**
   * Initial load path: shows the progress view first, then requests data.
   */
  private void refresh() {
    tabView.showProgress();
    loadStatistics();
  }

  private void loadStatistics() {
    loader.load(query);
  }

  /**
   * Forwards to onUpdate, which is empty, so actions sent to this component currently change
   * nothing.
   */
  @Override
  public void onAction(Object... objects) {
    onUpdate(objects);
  }

  @Override
  public void onUpdate(Object... objects) {
  }

  @Override
  public void onViewInit() {
    initViews();
  }

  /**
   * Receives loader results and updates the tab view; onCompleted clears both the load-more state
   * and the swipe spinner.
   */
  private class StatisticCallback implements ResultCallback<LockStatisticLoader.Response> {

    @Override
    public void onCompleted(int i) {
      tabView.resetLoadMore();
      tabView.stopRefreshing();
    }

    @Override
    public void onFailed(int i, Throwable throwable) {
      tabView.showAlert(R.string.error_alert);
    }

    @Override
    public void onResult(int i, LockStatisticLoader.Response c) {
      // An empty violation list shows the empty alert instead of an adapter, so the previous
      // adapter is not replaced.
      if (AppUtils.isEmptyList(c.violations)) {
        tabView.showAlert(R.string.lock_statistic_empty_alert);
      } else {
        // A fresh adapter is built on every result, replacing the old rows entirely.
        tabView.applyAdapter(new ViolateStatisticAdapter(activity, buildItems(c)));
      }
    }
  }

  /**
   * Groups violations by type, one StatisticItem per distinct type, and skips null entries. The
   * result follows HashMap iteration order, not input order. Example: BY_POINT entries with count
   * 2 and configValue 3, plus count 1 and configValue 5, give a total of 2*3+1*5 = 11. A non-point
   * entry with count 4 adds just 4.
   */
  private List<StatisticItem> buildItems(LockStatisticLoader.Response c) {
    List<LockStatisticLoader.Violation> errors = c.violations;
    if (errors == null || errors.isEmpty()) {
      return new ArrayList<>();
    }
    Map<LockStatisticLoader.ViolateType, StatisticItem> items = new HashMap<>();
    for (LockStatisticLoader.Violation a : errors) {
      if (a == null) {
        continue;
      }
      StatisticItem item = items.get(a.type);
      // A group is created on the first violation of its type; later ones of that type only add to
      // it.
      if (item == null) {
        item = new StatisticItem(a.type);
        items.put(a.type, item);
        // Points are attached only to the group whose type matches the response's configType, and
        // only once, when that group is created.
        if (a.type == c.configType) {
          item.setPoints(c.currentPoint, c.maxPoint);
        }
      }
      item.addError(a);
      // point-based violations are weighted by their configured value
      if (a.type == LockStatisticLoader.ViolateType.BY_POINT) {
        item.addCount(a.count * a.configValue);
      } else {
        item.addCount(a.count);
      }
    }
    return new ArrayList<>(items.values());
  }

  /**
   * One row's data: the violations of a type, their accumulated total, and, when configured is
   * set, the current and maximum points from the response.
   */
  private static class StatisticItem {
    public LockStatisticLoader.ViolateType type;
    private List<LockStatisticLoader.Violation> errors;
    private int total = 0;
    private boolean configured = false;
    private int currentPoint;
    private int maxPoint;

    private StatisticItem(LockStatisticLoader.ViolateType type) {
      this.type = type;
      errors = new ArrayList<>();
      total = 0;
    }

    private void addError(LockStatisticLoader.Violation error) {
      // The constructor already allocates the list; this keeps addError working even if errors was
      // cleared to null.
      if (errors == null) {
        errors = new ArrayList<>();
      }
      errors.add(error);
    }

    private void addCount(int total) {
      this.total += total;
    }

    private void setPoints(int current, int max) {
      this.currentPoint = current;
      this.maxPoint = max;
      configured = true;
    }
  }

  /**
   * Renders one row per StatisticItem, with a nested list of that group's violations.
   */
  private static class ViolateStatisticAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<StatisticItem> items;

    private ViolateStatisticAdapter(Activity activity, List<StatisticItem> items) {
      this.activity = activity;
      inflater = activity.getLayoutInflater();
      this.items = items;
    }

    @Override
    public int getCount() {
      // A null item list yields zero rows instead of throwing.
      return items == null ? 0 : items.size();
    }

    @Override
    public StatisticItem getItem(int i) {
      return items.get(i);
    }

    @Override
    public long getItemId(int i) {
      return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
      StatisticItem item = getItem(i);
      StatisticHolder holder;
      // Views are recycled through a tag-stored holder, so every visibility and text below is set
      // on each bind; otherwise a reused row would keep another type's state.
      if (view == null) {
        view = inflater.inflate(R.layout.lock_violate_statistic_adapter, viewGroup, false);
        holder = new StatisticHolder();
        holder.typeText = (ExtendedTextView) view.findViewById(R.id.Adapter_statistic_type);
        holder.errorLayout = view.findViewById(R.id.Adapter_statistic_error_layout);
        holder.errorList = (NestedListView) view.findViewById(R.id.Adapter_statistic_error);
        holder.totalLayout = view.findViewById(R.id.Adapter_statistic_total_layout);
        holder.pointText = (ExtendedTextView) view.findViewById(R.id.Adapter_statistic_point);
        holder.currentPointLayout = view.findViewById(R.id.Adapter_statistic_current_point_layout);
        holder.currentPointText = (ExtendedTextView) view.findViewById(R.id.Adapter_statistic_current_point);
        holder.maxPointLayout = view.findViewById(R.id.Adapter_statistic_max_point_layout);
        holder.maxPointText = (ExtendedTextView) view.findViewById(R.id.Adapter_statistic_max_point);
        holder.infoLayout = view.findViewById(R.id.Adapter_statistic_info_layout);
        holder.errorHeaderText1 = (ExtendedTextView) view.findViewById(R.id.Adapter_statistic_error_header_1);
        holder.errorHeaderText2 = (ExtendedTextView) view.findViewById(R.id.Adapter_statistic_error_header_2);
        holder.errorLayout1 = view.findViewById(R.id.Adapter_statistic_error_layout_1);
        view.setTag(holder);
      } else {
        holder = (StatisticHolder) view.getTag();
      }
      // The title comes from the type's titleRes; configured groups get a space and the
      // current-config label appended.
      String typeStr = activity.getString(item.type.titleRes);
      if (item.configured) {
        typeStr = MiscUtil.newBuilderPair(typeStr, " ")
            .append(activity.getString(R.string.violate_current_config))
            .toString();
      }
      holder.typeText.setText(typeStr);
      if (item.errors == null || item.errors.isEmpty()) {
        holder.errorLayout.setVisibility(View.GONE);
      } else {
        holder.errorLayout.setVisibility(View.VISIBLE);
        // A new nested adapter is created on every bind of the row.
        holder.errorList.setAdapter(new ErrorItemAdapter(item.errors, item.type));
      }
      // The private-number type hides the whole totals block, so neither the total nor the points
      // are shown for it.
      if (item.type == LockStatisticLoader.ViolateType.BY_NUMBER_VIOLATE_PRIVATE) {
        holder.infoLayout.setVisibility(View.GONE);
      } else {
        holder.infoLayout.setVisibility(View.VISIBLE);
        // BY_POINT labels the total as points; every other type labels it as a count, matching how
        // buildItems summed it.
        int resId = item.type == LockStatisticLoader.ViolateType.BY_POINT ? R.string.lock_statistic_total_point_title : R.string.lock_statistic_total_count_title;
        holder.pointText.setText(activity.getString(resId, item.total));
        if (item.configured) {
          holder.currentPointLayout.setVisibility(View.VISIBLE);
          holder.maxPointLayout.setVisibility(View.VISIBLE);
          // The same current/max labels switch between point and count wording depending on type.
          int res1 = item.type == LockStatisticLoader.ViolateType.BY_POINT ? R.string.lock_statistic_current_point : R.string.lock_statistic_current_point_count;
          holder.currentPointText.setText(activity.getString(res1, item.currentPoint));
          res1 = item.type == LockStatisticLoader.ViolateType.BY_POINT ? R.string.lock_statistic_max_point : R.string.lock_statistic_max_point_count;
          holder.maxPointText.setText(activity.getString(res1, item.maxPoint));
        } else {
          holder.currentPointLayout.setVisibility(View.GONE);
          holder.maxPointLayout.setVisibility(View.GONE);
        }
      }
      // Reset to visible before the switch, because only the public case hides it and a recycled
      // row may carry that hidden state.
      holder.errorLayout1.setVisibility(View.VISIBLE);
      switch (item.type) {
        case BY_POINT:
          holder.errorHeaderText1.setText(R.string.lock_statistic_point_header_config);
          holder.errorHeaderText2.setText(R.string.lock_statistic_point_header_violate);
          break;
        case BY_NUMBER_VIOLATE_PUBLIC:
          holder.errorHeaderText1.setText(R.string.lock_statistic_public_header_config);
          holder.errorHeaderText2.setText(R.string.lock_statistic_public_header_violate);
          holder.errorLayout1.setVisibility(View.GONE);
          break;
        case BY_NUMBER_VIOLATE_PRIVATE:
          holder.errorHeaderText1.setText(R.string.lock_statistic_private_header_config);
          holder.errorHeaderText2.setText(R.string.lock_statistic_private_header_violate);
          break;
      }
      return view;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private class StatisticHolder {
      private ExtendedTextView typeText;
      private View errorLayout;
      private NestedListView errorList;
      private View totalLayout;
      private ExtendedTextView pointText;
      private View currentPointLayout;
      private ExtendedTextView currentPointText;
      private View maxPointLayout;
      private ExtendedTextView maxPointText;
      private View infoLayout;
      private ExtendedTextView errorHeaderText1;
      private ExtendedTextView errorHeaderText2;
      private View errorLayout1;
    }

    /**
     * A non-static inner class, so it can read the enclosing adapter's activity; it lists single
     * violations for one type.
     */
    private class ErrorItemAdapter extends BaseAdapter {
      private LayoutInflater inflater;
      private List<LockStatisticLoader.Violation> errors;
      private LockStatisticLoader.ViolateType type;
      {
        // This instance initializer runs before the constructor body and takes its inflater from
        // the enclosing adapter's activity.
        inflater = activity.getLayoutInflater();
      }

      public ErrorItemAdapter(List<LockStatisticLoader.Violation> errors, LockStatisticLoader.ViolateType type) {
        this.errors = errors;
        this.type = type;
      }

      @Override
      public int getCount() {
        return errors == null ? 0 : errors.size();
      }

      @Override
      public LockStatisticLoader.Violation getItem(int i) {
        return errors.get(i);
      }

      @Override
      public long getItemId(int i) {
        return i;
      }

      @Override
      public View getView(int i, View view, ViewGroup viewGroup) {
        LockStatisticLoader.Violation item = getItem(i);
        ErrorItemHolder holder;
        // Same holder pattern as the outer adapter; each bind overwrites all three texts and the
        // config column visibility.
        if (view == null) {
          view = inflater.inflate(R.layout.lock_violate_statistical_item, viewGroup, false);
          holder = new ErrorItemHolder();
          holder.title = (ExtendedTextView) view.findViewById(R.id.ViolateStatistic_title);
          holder.configText = (ExtendedTextView) view.findViewById(R.id.ViolateStatistic_current_config_server);
          holder.countText = (ExtendedTextView) view.findViewById(R.id.ViolateStatistic_count);
          holder.configLayout = view.findViewById(R.id.ViolateStatistic_item_current_config_layout);
          view.setTag(holder);
        } else {
          holder = (ErrorItemHolder) view.getTag();
        }
        holder.title.setText(item.title);
        // The configured value and the count are shown as plain numbers; the count goes through
        // ExtendedTextView.setValue rather than setText.
        holder.configText.setText(String.valueOf(item.configValue));
        holder.countText.setValue(String.valueOf(item.count));
        // Public violations hide the config column, matching the outer row, where errorLayout1 is
        // hidden for that type.
        if (type == LockStatisticLoader.ViolateType.BY_NUMBER_VIOLATE_PUBLIC) {
          holder.configLayout.setVisibility(View.GONE);
        } else {
          holder.configLayout.setVisibility(View.VISIBLE);
        }
        return view;
      }

      private class ErrorItemHolder {
        private ExtendedTextView title;
        private View configLayout;
        private ExtendedTextView configText;
        private ExtendedTextView countText;
      }
    }
  }
}
