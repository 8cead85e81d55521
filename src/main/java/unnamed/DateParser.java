/*
 * Contract for turning text into a Calendar, with two shared date and time pattern strings.
 */
package unnamed;

import java.text.ParseException;
import java.util.Calendar;

public interface DateParser {
    String DATE_FORMAT = "MMM d yyyy";
    String TIME_FORMAT = "MMM d HH:mm";

    Calendar parse(String text) throws ParseException;
}
