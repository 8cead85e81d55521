/*
 * Sends a Request built with the transaction id and type, with the time range set by the caller,
 * to the endpoint from getUser. The reply gives the per-type counts and the point figures of the
 * configured type. Fields on both sides are numbered by FieldIndex.
 */
package unnamed;

import java.util.List;

/**
 * The driver's violations in a time range summed by type, with the point limits of the configured
 * type (LockViolateStatistic).
 */
public class LockStatisticLoader extends ApiRequest<LockStatisticLoader.Request, LockStatisticLoader.Response> {

    public LockStatisticLoader(ResultCallback<Response> listener) {
        super(listener);
    }

    @Override
    public ApiEndpoint getUser() {
        return ApiEndpoint.GET_DRIVER_VIOLATION_SUMMARY;
    }

    /**
     * Returns the int that send gives back, unchanged.
     */
    public int load(Request request) {
        return send(request);
    }

    public static class Request {
        @FieldIndex(index = 0)
        public String transactionId;
        @FieldIndex(index = 1)
        public int type;
        @FieldIndex(index = 2)
        public long fromTime;
        @FieldIndex(index = 3)
        public long toTime;

        /**
         * fromTime and toTime start at 0; the caller sets the range before load.
         */
        public Request(String transactionId, int type) {
            this.transactionId = transactionId;
            this.type = type;
        }
    }

    public static class Response {
        /**
         * Read as a field declared List<Violation>, which gives the item type for reading.
         */
        @FieldIndex(index = 0)
        public List<Violation> violations;
        /**
         * The type that currentPoint and maxPoint belong to.
         */
        @FieldIndex(index = 1)
        public ViolateType configType;
        @FieldIndex(index = 2)
        public int currentPoint;
        @FieldIndex(index = 3)
        public int maxPoint;
    }

    public static class Violation {
        @FieldIndex(index = 0)
        public ViolateType type;
        @FieldIndex(index = 1)
        public int count;
        /**
         * The configured value for this type, shown next to its count.
         */
        @FieldIndex(index = 2)
        public int configValue;
        @FieldIndex(index = 3)
        public String title;
    }

    /**
     * Each constant carries the string resource of its header text.
     */
    public enum ViolateType {
        BY_POINT(R.string.lock_statistic_point_header_violate),
        BY_NUMBER_VIOLATE_PRIVATE(R.string.lock_statistic_private_header_violate),
        BY_NUMBER_VIOLATE_PUBLIC(R.string.lock_statistic_public_header_violate);

        public final int titleRes;

        ViolateType(int titleRes) {
            this.titleRes = titleRes;
        }
    }
}
