/*
 * Holds one parsed geographic point with an optional altitude and query. It renders the point
 * either as display text or as a geo: URI string, and both renderers apply the same rules for
 * which parts to leave out.
 */
package unnamed;

public final class GeoUri extends ParsedResult {

	private final double latitude;
	private final double longitude;
	private final double altitude;
	private final String query;

	GeoUri(double latitude, double longitude, double altitude, String query) {
		super(ParsedResultType.GEO);
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.query = query;
	}

	@Override
	public String toDisplayString() {
		StringBuilder result = new StringBuilder(20);
		result.append(latitude);
		result.append(", ");
		result.append(longitude);
		// Altitude appears only when it is strictly positive, so zero and negative altitudes print
		// the same as no altitude; latitude 1.5, longitude 2.0, altitude 0.0 gives "1.5, 2.0".
		if (altitude > 0.0) {
			result.append(", ");
			result.append(altitude);
			result.append('m');
		}
		if (query != null) {
			result.append(" (");
			result.append(query);
			result.append(')');
		}
		return result.toString();
	}

	public double getAltitude() {
		return altitude;
	}

	public String toUriString() {
		StringBuilder result = MiscUtil.newBuilder("geo:");
		result.append(latitude);
		result.append(',');
		result.append(longitude);
		// Uses the same positive-only altitude rule as the display text; latitude 1.5, longitude
		// 2.0, altitude 30.0, query "q" gives "geo:1.5,2.0,30.0?q".
		if (altitude > 0) {
			result.append(',');
			result.append(altitude);
		}
		if (query != null) {
			result.append('?');
			result.append(query);
		}
		return result.toString();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getQuery() {
		return query;
	}

}
