/*
 * Keeps one handler for the current MainActivity, and getInstance replaces it when another
 * activity asks. handle takes the packet's AlertMessage text and forwards it to that activity as a
 * notify item.
 */
package unnamed;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.notify.NotifyItem;

/**
 * Shows a traffic-jam alert that the server relays as a notification on the main screen.
 */
public class TrafficJamHandler {
    private static TrafficJamHandler instance;
    private final MainActivity activity;

    private TrafficJamHandler(MainActivity activity) {
        this.activity = activity;
    }

    public static synchronized TrafficJamHandler getInstance(MainActivity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new TrafficJamHandler(activity);
        }
        return instance;
    }

    public void handle(TcpPacket pk2) {
        AlertMessage alert = (AlertMessage) pk2.getMessage();
        activity.forwardText(NotifyItem.create(alert.message));
    }
}
