/*
 * Requests the GET_HELPER endpoint and hands the decoded reply to one callback. execute starts the
 * task with the given record and 1. onResponse deserializes the bytes into an ItemsPayload, or
 * uses null when no bytes came, and always reports code 0.
 */
package unnamed;

import java.util.List;

import com.peltafen.sdriver.support.NewsItem;

public class HelperResponseHandler extends ServiceApiRequest {

    private ApiResponseCallback listener6;

    public HelperResponseHandler(ApiResponseCallback publisher) {
        listener6 = publisher;
    }

    @Override
    public ApiEndpoint getServiceInfo() {
        return ApiEndpoint.GET_HELPER;
    }

    public void execute(Record record) {
        startTask(record, 1);
    }

    @Override
    public void onResponse(byte[] data) {
        ItemsPayload payload;
        if (data != null) {
            payload = (ItemsPayload) Serializer.deserialize(new ItemsPayload(), data);
        } else {
            payload = null;
        }

        listener6.onResult(0, payload);
    }

    public class ItemsPayload {
        @FieldIndex(index = 0)
        public List<NewsItem> items;
        @FieldIndex(index = 1)
        public boolean success;
    }

    /**
     * Inner, non-static class, so it is created through a handler instance. Field indexes, not
     * declaration order, put id first, timestamp second and label third.
     */
    public class Record {

        @FieldIndex(index = 2)
        public String label;
        @FieldIndex(index = 0)
        public int id;
        @FieldIndex(index = 1)
        public long timestamp;

        public Record(int id, long timestamp, String label) {
            this.id = id;
            this.timestamp = timestamp;
            this.label = label;
        }
    }
}
