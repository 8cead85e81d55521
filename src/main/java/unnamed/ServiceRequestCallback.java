/*
 * Callback for a service request: it builds the request from a string, then receives either a
 * result of type T or an exception.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * kết quả
 */
public interface ServiceRequestCallback<T> {

    String PARAM = "Param";

    /**
     * Interface fields are static, so every implementer shares this one counter.
     */
    AtomicInteger COUNTER = new AtomicInteger();

    RequestBuilder createRequest(String t);

    void onSuccess(T result);

    void onError(Exception e);
}
