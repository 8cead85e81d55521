/*
 * Backs an expandable list of wallet transactions grouped by local calendar day. setTransactions
 * sorts a page newest first and appends it into two SparseArrays keyed 0..n-1: groupTimes holds
 * each group's day start in seconds and childrenByGroup holds its transactions. The getters read
 * both by index with valueAt, group views render the day and expand themselves, child views render
 * one transaction, and clear() empties the groups so the next page starts at group 0.
 */
package com.peltafen.sdriver.wallet;

import unnamed.R;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.loadmore.LoadMoreExpandedListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import unnamed.AppUtils;
import unnamed.SessionStore;

public class WalletHistoryAdapter extends BaseExpandableListAdapter {
  /**
   * Offset from SessionStore.getDeltaTime(), subtracted from every timestamp*1000 before sorting,
   * grouping and display.
   */
  long serverTime;
  private WalletActivity activity;

  private LayoutInflater inflater;
  private List<WalletTransaction> transactions;

  /**
   * Keys are consecutive from 0 in insertion order, so valueAt(i) is the value for key i; every
   * getter relies on this.
   */
  private SparseArray<Long> groupTimes = new SparseArray<>();
  private SparseArray<List<WalletTransaction>> childrenByGroup = new SparseArray<>();
  private  DateFormat dayFormat = new SimpleDateFormat("dd", Locale.getDefault());
  private  DateFormat monthFormat = new SimpleDateFormat("M", Locale.getDefault());
  private  DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

  public WalletHistoryAdapter(WalletActivity activity) {
    this.activity = activity;
    inflater = this.activity.getLayoutInflater();
    transactions = new ArrayList<>();
    serverTime = SessionStore.getDeltaTime();
  }

  private void sortByDate(List<WalletTransaction> list) {
    Collections.sort(list, new TransactionDateComparator(this));
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    if (childrenByGroup.valueAt(groupPosition) == null) {
      return null;
    }
    return childrenByGroup.valueAt(groupPosition).get(childPosition);
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return childPosition;
  }

  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
      View convertView, ViewGroup parent) {

    ChildViewHolder viewHolder;
    // Views are inflated once and their children cached in a ChildViewHolder tag that recycled
    // rows reuse.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.wallet_money_item, parent, false);

      viewHolder = new ChildViewHolder();
      viewHolder.dayTime = (ExtendedTextView) convertView.findViewById(R.id.WalletItem_day_time);
      viewHolder.type = (ExtendedTextView) convertView.findViewById(R.id.WalletItem_type);
      viewHolder.statusLayout = convertView.findViewById(R.id.WalletItem_status_layout);
      viewHolder.status = (ExtendedTextView) convertView.findViewById(R.id.WalletItem_status);
      viewHolder.code = (ExtendedTextView) convertView.findViewById(R.id.WalletItem_code);
      viewHolder.codeLayout = convertView.findViewById(R.id.WalletItem_code_layout);
      viewHolder.money = (ExtendedTextView) convertView.findViewById(R.id.WalletItem_money);
      viewHolder.secondaryCode = (ExtendedTextView) convertView.findViewById(R.id.WalletItem_code_2);
      viewHolder.surplusMoney = (ExtendedTextView) convertView.findViewById(R.id.WalletItem_surplus_money);
      viewHolder.surplusMoneyLayout = convertView.findViewById(R.id.WalletItem_surplus_money_layout);
      viewHolder.note = (ExtendedTextView) convertView.findViewById(R.id.WalletItem_note);
      viewHolder.noteLayout = convertView.findViewById(R.id.WalletItem_note_layout);

      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ChildViewHolder) convertView.getTag();
    }

    // A new no-op listener on each bind makes the row take clicks without acting on them.
    convertView.setOnClickListener(new NoOpClickListener(this));
    WalletTransaction transaction = (WalletTransaction) getChild(groupPosition,childPosition);
    // Seconds to milliseconds, then shifted by serverTime, the same conversion used for grouping.
    long time = transaction.timestamp * 1000 - serverTime;
    String day = dayFormat.format(time);
    String month = monthFormat.format(time);
    String hour = timeFormat.format(time);
    // E.g. day "05", month "3" and time "14:07:09" give "05 TH3 | 14:07:09".
    String dayTime = String.valueOf(day + " TH" + month + " | " + hour);
    viewHolder.dayTime.setText(dayTime);
    viewHolder.codeLayout.setVisibility(View.VISIBLE);
    // Joins the user's driverCode and the order id with a dash, e.g. D12 and 345 give "D12-345".
    viewHolder.code.setText(activity.user.driverCode + "-" + transaction.orderId);

    // Assign value to money view with +/-;
    WalletTransaction.TransactionType type = transaction.getType();
    viewHolder.type.setText(transaction.title);
    // The background comes from the TransactionType constant chosen by typeCode.
    viewHolder.type.setBackgroundResource(type.colorRes);
    String amount = AppUtils.formatNumber(transaction.amount);

    // Only non-zero MINUS amounts get a leading minus, so zero never shows as negative; ADD and
    // NONE amounts appear unsigned.
    if (transaction.amount != 0 && type == WalletTransaction.TransactionType.MINUS) {
      amount = "-" + amount;
    }

    viewHolder.money.setText(amount);

    // A null or whitespace-only note hides the note row.
    if (transaction.note == null || TextUtils.isEmpty(transaction.note.trim())) {
      viewHolder.noteLayout.setVisibility(View.GONE);
    } else {
      viewHolder.noteLayout.setVisibility(View.VISIBLE);
      viewHolder.note.setText(transaction.note);
    }

    viewHolder.surplusMoney.setText(AppUtils.formatNumber(transaction.balance));

    // Confirmed rows show the running balance on white; any other status shows its status text,
    // hides the balance and uses the gray background. Both branches set each toggled view because
    // rows are recycled.
    if (transaction.getStatus() == WalletTransaction.TransactionStatus.CONFIRM) {
      viewHolder.statusLayout.setVisibility(View.GONE);
      viewHolder.surplusMoneyLayout.setVisibility(View.VISIBLE);
      convertView.setBackgroundResource(R.drawable.white_full);
    } else {
      viewHolder.statusLayout.setVisibility(View.VISIBLE);
      viewHolder.status.setText(transaction.statusText);
      viewHolder.surplusMoneyLayout.setVisibility(View.GONE);
      convertView.setBackgroundResource(R.drawable.gray_sub);
    }

    return convertView;
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    if (childrenByGroup == null || childrenByGroup.valueAt(groupPosition) == null) {
      return 0;
    }

    return childrenByGroup.valueAt(groupPosition).size();
  }

  @Override
  public Object getGroup(int groupPosition) {
    return groupTimes.valueAt(groupPosition);
  }

  @Override
  public int getGroupCount() {
    if (groupTimes == null) {
      return 0;
    }

    return groupTimes.size();
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.expanded_list_group, null);
    }

    if (getGroup(groupPosition) != null) {
      View groupLayout = convertView.findViewById(R.id.expand_list_group_layout_header);
      groupLayout.setBackgroundResource(R.drawable.gray_dark_sub);

      // Stored day starts are in seconds, so they are scaled to milliseconds for
      // AppUtils.formatDate.
      String groupTitle = AppUtils.formatDate((long)getGroup(groupPosition) * 1000);
      TextView textView = (TextView) convertView.findViewById(R.id.group_title);
      textView.setTextColor(ContextCompat.getColor(activity, R.drawable.white_full));
      textView.setTypeface(null, Typeface.BOLD);
      textView.setText(groupTitle);

      // Requires the adapter to sit in a LoadMoreExpandedListView; each group is expanded again
      // every time it is drawn, with no group indicator.
      LoadMoreExpandedListView listView = (LoadMoreExpandedListView) parent;
      listView.setGroupIndicator(null);
      listView.expandGroup(groupPosition);
    }
    return convertView;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }

  @Override
  public boolean isEmpty() {
    return groupTimes == null || groupTimes.size() == 0;
  }

  /**
   * Appends a page: the caller's list is sorted in place, newest first, and each transaction joins
   * the group for its local day, with a new group opening whenever the day differs from the
   * previous one. Example on an empty adapter with two rows from day D and one from D-1: i starts
   * at -1, the first row opens group 0 with key D, the second joins it, and the third opens group
   * 1 with key D-1.
   */
  public void setTransactions(List<WalletTransaction> transactions) {
    sortByDate(transactions);

    int i = groupTimes.size() - 1;
    long key = i >= 0 ? groupTimes.valueAt(i) : 0;
    long min;
    for (WalletTransaction transaction : transactions) {
      // Cut the date only.
      Calendar calendar = Calendar.getInstance();
      // Calendar uses the default time zone, so groups split at local midnight.
      calendar.setTimeInMillis(transaction.timestamp * 1000 - serverTime);
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      // Start of the day in seconds; this is the value compared with key and stored in groupTimes.
      min = Math.abs(calendar.getTimeInMillis() / 1000);
      // The list is sorted, so a change of day opens the next group. key starts at the last group's
      // day, or 0 when there are no groups, so the first transaction opens group 0.
      if (key != min) {
        i++;
      }

      // Group the transaction by date
      if (groupTimes.get(i) == null) {
        // Runs only for a new index, so key moves to the new day exactly when a group opens.
        key = min;
        groupTimes.put(i, key);
      }

      if (childrenByGroup.get(i) == null) {
        childrenByGroup.put(i, new ArrayList<WalletTransaction>());
      }

      childrenByGroup.get(i).add(transaction);
    }
  }

  /**
   * Emptying both arrays lets the next setTransactions start again from i = -1 and key 0.
   */
  public void clear() {
    groupTimes.clear();
    childrenByGroup.clear();
    transactions.clear();
  }

  private class ChildViewHolder {
    private ExtendedTextView dayTime;
    private ExtendedTextView type;
    private View statusLayout;
    private ExtendedTextView status;
    private ExtendedTextView code;
    private View codeLayout;
    private ExtendedTextView money;
    private ExtendedTextView secondaryCode;
    private ExtendedTextView note;
    private View noteLayout;
    private ExtendedTextView surplusMoney;
    private View surplusMoneyLayout;
  }
}
