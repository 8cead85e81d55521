package unnamed;

import com.peltafen.sdriver.main.MainActivity;

/**
 * Receives the black box messages while a trip screen is shown. The base handles none of them;
 * subclasses pick the message types they act on.
 */
public class BusEventHandler implements MessageListener {
    protected MainActivity activity;

    public BusEventHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public <T> void onData(T data) {
    }

    @Override
    public synchronized void onMessage(BlackBoxFrame message) {
    }
}
