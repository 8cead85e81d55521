/*
 * Fetches heat-map items on a worker thread and hands the list back, together with the caller's
 * requestId, through a Handler. Success, a null response and a failure all end in one MSG_RESULT
 * message. Failures carry an empty list, so the listener sees them as no data.
 */
package com.peltafen.sdriver.main.common.heatmap;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import unnamed.HeatMapDataRequest;
import unnamed.ResultCallback;

public class HeatMapDataLoader extends Thread implements Handler.Callback, ResultCallback<HeatMapDataRequest.Response> {
    private static final int MSG_RESULT = 1;
    private int requestId;
    private HeatMapDataRequest.Params request;
    private ResultListener listener;
    private Handler handler;

    public interface ResultListener {
        void onResult(Integer num, List<HeatMapDataRequest.Item> list);
    }

    public HeatMapDataLoader(int requestId, HeatMapDataRequest.Params request, ResultListener listener) {
        this.requestId = requestId;
        this.request = request;
        this.listener = listener;
        // A Handler created this way binds to the Looper of the thread running the constructor,
        // not the worker thread. Construction therefore needs a looper thread, and the listener
        // runs there.
        handler = new Handler(this);
    }

    private void sendResult(List<HeatMapDataRequest.Item> list) {
        handler.obtainMessage(MSG_RESULT, list).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == MSG_RESULT && this.listener != null) {
            // requestId lets the listener ignore replies to requests it has since replaced.
            this.listener.onResult(this.requestId, (List) message.obj);
        }
        return false;
    }

    @Override
    public void run() {
        // Only the send runs on this thread. Whichever thread reports the result, delivery to the
        // listener goes through handler.
        new HeatMapDataRequest(this).send(this.request);
    }

    @Override
    public void onResult(int i, HeatMapDataRequest.Response response) {
        if (response == null) {
            onFailed(i, null);
        } else {
            sendResult(response.items);
        }
    }

    @Override
    public void onFailed(int i, Throwable th) {
        // Sends an empty list rather than an error, so a failed request clears the display like an
        // empty result.
        List list = new ArrayList();
        handler.obtainMessage(MSG_RESULT, list).sendToTarget();
    }

    @Override
    public void onCompleted(int i) {

    }
}
