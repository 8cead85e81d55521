/*
 * Parses one line of an OS/2-style directory listing into a Candidate with a regular expression.
 * The fields read are size, two attribute columns, date and time, and name. A line that does not
 * match gives null. A date that fails to parse leaves the timestamp unset but still returns the
 * entry.
 */
package unnamed;

import java.text.ParseException;

public class FtpListParser extends ConfigurableEntryParser {
    private static final String DEFAULT_DATE_FORMAT = "MM-dd-yy HH:mm";
    /**
     * Groups: 1 size digits, 2 blanks or an uppercase attribute, 3 "DIR" or blanks, 4 and 5 date
     * and time, 6 the rest of the line as the name, spaces included.
     */
    private static final String LIST_REGEX = "\\s*([0-9]+)\\s*(\\s+|[A-Z]+)\\s*(DIR|\\s+)\\s*(\\S+)\\s+(\\S+)\\s+(\\S.*)";

    public FtpListParser() {
        this(null);
    }

    public FtpListParser(ParserConfig config) {
        super(LIST_REGEX);
        configure(config);
    }

    @Override
    public Candidate parseEntry(String entry) {
        Candidate file = new Candidate();
        if (matches(entry)) {
            String size = group(1);
            String attrib1 = group(2);
            String attrib2 = group(3);
            String datestr = group(4) + " " + group(5);
            String name = group(6);
            try {
                file.setTimestamp(super.parseTimestamp(datestr));
            } catch (ParseException e) {
                // an unparsable date leaves the timestamp unset
            }
            // Either attribute column reading DIR gives type 1; anything else gives type 0.
            if (attrib2.trim().equals("DIR") || attrib1.trim().equals("DIR")) {
                file.setType(1);
            } else {
                file.setType(0);
            }
            file.setName(name.trim());
            // The size group holds only digits, so parseLong fails only for values beyond the long
            // range.
            file.setSize(Long.parseLong(size.trim()));
        } else {
            file = null;
        }
        return file;
    }

    @Override
    protected ParserConfig getDefaultConfig() {
        // The default date format matches groups 4 and 5 joined by one space, e.g. "12-31-99
        // 23:59".
        return new ParserConfig("OS/2", DEFAULT_DATE_FORMAT, null, null, null, null);
    }
}
