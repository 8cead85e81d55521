package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs address searches one at a time off the main thread. Only the latest query waits: a newer
 * one replaces a query that has not started yet. Each result, labelled with its query, goes to
 * the listener on the main thread unless the search was stopped meanwhile.
 */
public class AddressSearchThread extends Thread {
    private final BaseSearchTask searcher;
    private final ValueConsumer<AddressGroup> listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String pending;
    private boolean started;
    private volatile boolean stopped;

    public AddressSearchThread(BaseSearchTask searcher, ValueConsumer<AddressGroup> listener) {
        this.searcher = searcher;
        this.listener = listener;
        setDaemon(true);
    }

    @Override
    public synchronized void start() {
        started = true;
        super.start();
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized void search(String query) {
        stopped = false;
        pending = query;
        notifyAll();
    }

    /** Drops the waiting query and any result still on its way. */
    public synchronized void stopSearch() {
        stopped = true;
        pending = null;
    }

    @Override
    public void run() {
        while (true) {
            String query;
            synchronized (this) {
                while (pending == null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                query = pending;
                pending = null;
            }
            final AddressGroup result = searcher.search(query);
            if (result != null) {
                result.label = query;
            }
            mainHandler.post(() -> {
                if (!stopped) {
                    listener.accept(result);
                }
            });
        }
    }
}
