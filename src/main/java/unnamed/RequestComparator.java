/*
 * Compares LogEntry items by their timeMillis values through AppUtils.compareNumbers, boxing each
 * as a Long; the stored fragment takes no part in the comparison.
 */
package unnamed;

import java.util.Comparator;

class RequestComparator implements Comparator<LogEntry> {
    final StatisticTrackingFragment owner;

    RequestComparator(StatisticTrackingFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public int compare(LogEntry i1, LogEntry i2) {
        return AppUtils.compareNumbers(Long.valueOf(i1.timeMillis), Long.valueOf(i2.timeMillis));
    }
}
