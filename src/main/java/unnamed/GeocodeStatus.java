package unnamed;

/**
 * Status of an address search answer: the Google status names, and FAIL for a search service
 * answer with "state": false.
 */
public enum GeocodeStatus {
    OK,
    ZERO_RESULTS,
    OVER_QUERY_LIMIT,
    REQUEST_DENIED,
    INVALID_REQUEST,
    UNKNOWN_ERROR,
    FAIL;

    /**
     * An unknown or missing name gives UNKNOWN_ERROR.
     */
    public static GeocodeStatus parse(String name) {
        for (GeocodeStatus status : values()) {
            if (status.name().equalsIgnoreCase(name)) {
                return status;
            }
        }
        return UNKNOWN_ERROR;
    }
}
