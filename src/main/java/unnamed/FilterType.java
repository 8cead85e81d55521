package unnamed;

/**
 * The preset ranges of the history date filter (HistoryFilterFragment): today, the last 7 days,
 * this month, the last 30 days.
 */
public enum FilterType {
    TODAY, WEEK, ON_MONTH, ON_30_DAY
}
