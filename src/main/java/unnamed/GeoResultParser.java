/*
 * Turns scanned "geo:" text into a GeoUri, returning null when the text doesn't match or a
 * coordinate is out of range or can't be parsed.
 */
package unnamed;

import com.google.zxing.Result;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a "geo:" URI result, which specifies a location on a map.
 */
public final class GeoResultParser extends BarcodeResultParser {

    /**
     * Groups are 1 latitude, 2 longitude, 3 optional altitude and 4 the optional query after "?";
     * e.g. "geo:48.2,16.3,120?z=10" yields 48.2, 16.3, 120 and "z=10".
     */
    private static final Pattern GEO_PATTERN = Pattern.compile("geo:([\\-0-9.]+),([\\-0-9.]+)(?:,([\\-0-9.]+))?(?:\\?(.*))?", Pattern.CASE_INSENSITIVE);

    @Override
    public GeoUri parse(Result result) {
        String rawText = getRawText(result);
        Matcher matcher = GEO_PATTERN.matcher(rawText);
        if (!matcher.matches()) {
            return null;
        }

        String query = matcher.group(4);

        double latitude;
        double longitude;
        double altitude;
        // The loose character classes admit text like "1.2.3", which parseDouble rejects, so it
        // lands in the catch and gives null.
        try {
            latitude = Double.parseDouble(matcher.group(1));
            if (latitude > 90.0 || latitude < -90.0) {
                return null;
            }
            longitude = Double.parseDouble(matcher.group(2));
            if (longitude > 180.0 || longitude < -180.0) {
                return null;
            }
            String altitudeString = matcher.group(3);
            // No altitude means 0.0, and a given one must not be negative; the latitude and
            // longitude bounds are inclusive.
            if (altitudeString == null) {
                altitude = 0.0;
            } else {
                altitude = Double.parseDouble(matcher.group(3));
                if (altitude < 0.0) {
                    return null;
                }
            }
        } catch (NumberFormatException ignored) {
            return null;
        }

        return new GeoUri(latitude, longitude, altitude, query);
    }

}
