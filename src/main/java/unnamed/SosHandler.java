package unnamed;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.MainActivityHelper;

/**
 * Shows an SOS alert that the server relays (a driver in danger): alarm, then a dialog with its
 * text.
 */
public class SosHandler {
    private static SosHandler instance;
    private final MainActivity activity;

    private SosHandler(MainActivity activity) {
        this.activity = activity;
    }

    public static synchronized SosHandler getInstance(MainActivity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new SosHandler(activity);
        }
        return instance;
    }

    public void handle(TcpPacket pk2) {
        AlertMessage alert = (AlertMessage) pk2.getMessage();
        MainActivityHelper.vibrate(activity, pk2.messageType);
        SimpleDialog.show(activity, alert.message);
    }
}
