/*
 * Requests per-category trip counts from the DRIVER_TRIP_SUMMARY endpoint. Callers build
 * LoadParams from a user and company, fill the time range, and store it with setParams; getParams
 * reads back the same object. The reply carries a list of StatisticalItem.
 */
package unnamed;

import com.peltafen.sdriver.history.StatisticalItem;

import java.util.List;

/**
 * Trip counts per category for a time range (StatisticalFragment). The parameters are kept on the
 * loader and re-sent by execute().
 */
public class TripStatisticsLoader extends ApiRequest<TripStatisticsLoader.LoadParams, TripStatisticsLoader.LoadResult> {

    public TripStatisticsLoader(ResultCallback<LoadResult> listener) {
        super(listener);
    }

    @Override
    public ApiEndpoint getUser() {
        return ApiEndpoint.DRIVER_TRIP_SUMMARY;
    }

    public void setParams(LoadParams params) {
        setData(params);
    }

    public LoadParams getParams() {
        return getData();
    }

    public static class LoadParams {
        /**
         * The FieldIndex values fix the wire order: userId, companyId, fromTime, then toTime.
         */
        @FieldIndex(index = 0)
        public String userId;
        @FieldIndex(index = 1)
        public int companyId;
        @FieldIndex(index = 2)
        public long fromTime;
        @FieldIndex(index = 3)
        public long toTime;

        /**
         * The constructor leaves fromTime and toTime at 0 unless the caller sets them.
         */
        public LoadParams(String userId, int companyId) {
            this.userId = userId;
            this.companyId = companyId;
        }
    }

    public static class LoadResult {
        @FieldIndex(index = 0)
        public List<StatisticalItem> items;
    }
}
