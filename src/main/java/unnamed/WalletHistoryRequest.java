/*
 * Fetches wallet history from the GET_WALLET_HISTORY endpoint and reports through one callback:
 * code 0 with the decoded response on a reply, code 1 with the exception on error. requestHistory
 * starts the task with a HistoryEntry and 1.
 */
package unnamed;

import com.peltafen.sdriver.wallet.WalletTransaction;

import java.util.List;

public class WalletHistoryRequest extends ServiceApiRequest {
    public static final int CALLBACK_SUCCESS = 0;
    public static final int CALLBACK_FAILURE = 1;

    private ApiResponseCallback callback;

    public WalletHistoryRequest(ApiResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(byte[] data) {
        WalletHistoryResponse response = null;
        if (data != null) {
            response = (WalletHistoryResponse) Serializer.deserialize(new WalletHistoryResponse(), data);
        }
        // A null body still reports success, with a null response, so the callback must handle
        // null.
        this.callback.onResult(CALLBACK_SUCCESS, response);

    }

    @Override
    public ApiEndpoint getServiceInfo() {
        return ApiEndpoint.GET_WALLET_HISTORY;
    }

    @Override
    public void onError(Exception e) {
        callback.onResult(CALLBACK_FAILURE, e);
    }

    public void requestHistory(HistoryEntry entry) {
        startTask(entry, 1);
    }

    public static class WalletHistoryResponse {
        @FieldIndex(index = 0)
        public float balance;

        @FieldIndex(index = 1)
        public List<WalletTransaction> transactions;
    }

    /**
     * Indexes differ from declaration order: title is index 0 and id is index 1. As an inner
     * class, it needs an enclosing request instance.
     */
    public class HistoryEntry {
        @FieldIndex(index = 1)
        public int id;

        @FieldIndex(index = 0)
        public String title;

        @FieldIndex(index = 2)
        public long from;

        @FieldIndex(index = 3)
        public long to;

        @FieldIndex(index = 4)
        public int type;

        public HistoryEntry(int id, String title) {
            this.id = id;
            this.title = title;
        }
    }
}
