package unnamed;

import java.util.List;

/**
 * Asks the server for the advert list of a profile. The listener gets a {@link Result}, or null
 * when no reply came.
 */
public class AdvertListRequest extends ServiceApiRequest {

    public static class Params {
        @FieldIndex(index = 0)
        public int type;
        @FieldIndex(index = 1)
        public int profileId;

        public Params(int type, int profileId) {
            this.type = type;
            this.profileId = profileId;
        }
    }

    public static class Result extends BinaryWrapper {
        @FieldIndex(index = 0)
        public List<IndexedRecord> records;
    }

    public AdvertListRequest(ApiResponseCallback listener) {
        super(listener);
        converter = new Result();
    }

    public void send(Params params) {
        startTask(params, 1);
    }

    @Override
    public NamedItem getServiceInfo() {
        return ApiEndpoint.GET_ADVERTISE;
    }
}
