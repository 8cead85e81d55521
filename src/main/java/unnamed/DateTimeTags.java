/*
 * Formats a Calendar once, at construction, into a six-digit date (yymmdd) and a six-digit time
 * (HHmmss). It also builds two comma-separated tag lists, included and excluded, which stay null
 * until their first append. Negated tags go into the excluded list with a leading "!".
 */
package unnamed;

import java.util.Calendar;

public final class DateTimeTags {
  private final String time;
  private final String date;
  private final boolean enabled;
  private StringBuffer excluded = null;
  private StringBuffer included = null;

  public DateTimeTags(Calendar c, boolean tagsEnabled) {
    enabled = tagsEnabled;
    StringBuilder sb = new StringBuilder();
    String s = Integer.toString(c.get(Calendar.YEAR));
    int l = s.length();
    // Keeps the last two digits of the year, so 2024 gives 24; a one-digit year gives 00.
    if (l >= 2) {
      sb.append(s.substring(l - 2));
    } else {
      sb.append("00");
    }
    // Calendar months start at 0, hence the +1, so March (2) becomes 03; a length other than 1 or
    // 2 falls back to 01.
    s = Integer.toString(c.get(Calendar.MONTH) + 1);
    l = s.length();
    if (l == 1) {
      sb.append('0');
      sb.append(s);
    } else if (l == 2) {
      sb.append(s);
    } else {
      sb.append("01");
    }
    s = Integer.toString(c.get(Calendar.DAY_OF_MONTH));
    l = s.length();
    if (l == 1) {
      sb.append('0');
      sb.append(s);
    } else if (l == 2) {
      sb.append(s);
    } else {
      sb.append("01");
    }
    date = sb.toString();
    // Empties the builder so it can be reused for the time string.
    sb.setLength(0);

    // Hours, minutes and seconds are padded the same way, with 00 as the fallback; 9:05:07 gives
    // 090507.
    s = Integer.toString(c.get(Calendar.HOUR_OF_DAY));
    l = s.length();
    if (l == 1) {
      sb.append('0');
      sb.append(s);
    } else if (l == 2) {
      sb.append(s);
    } else {
      sb.append("00");
    }
    s = Integer.toString(c.get(Calendar.MINUTE));
    l = s.length();
    if (l == 1) {
      sb.append('0');
      sb.append(s);
    } else if (l == 2) {
      sb.append(s);
    } else {
      sb.append("00");
    }
    s = Integer.toString(c.get(Calendar.SECOND));
    l = s.length();
    if (l == 1) {
      sb.append('0');
      sb.append(s);
    } else if (l == 2) {
      sb.append(s);
    } else {
      sb.append("00");
    }
    time = sb.toString();
  }

  /**
   * The first call creates the buffer and later calls put a comma first, so appending a and then b
   * gives "a,b".
   */
  public void appendInclude(String s) {
    if (included != null) {
      included.append(',');
    } else {
      included = new StringBuffer();
    }
    included.append(s);
  }

  public void appendExclude(String s) {
    if (excluded != null) {
      excluded.append(',');
    } else {
      excluded = new StringBuffer();
    }
    excluded.append(s);
  }

  public void appendNegated(String s) {
    appendExclude("!" + s);
  }

  public String getTime() {
    return time;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public String getExcluded() {
    // Returns null, not an empty string, when nothing has been excluded.
    return excluded == null ? null : excluded.toString();
  }

  public String getDate() {
    return date;
  }

  public String getIncluded() {
    return included == null ? null : included.toString();
  }
}
