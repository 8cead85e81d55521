package unnamed;

import com.peltafen.sdriver.main.MainActivity;

/**
 * Hands messages that are not tied to a trip (the guest-booking answer) to the screen shown,
 * whose parts (such as GuestBookButton) take them.
 */
public class PublicMessageHandler {
    private static PublicMessageHandler instance;
    private final MainActivity activity;

    private PublicMessageHandler(MainActivity activity) {
        this.activity = activity;
    }

    public static synchronized PublicMessageHandler getInstance(MainActivity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new PublicMessageHandler(activity);
        }
        return instance;
    }

    public void handle(TcpPacket pk2) {
        if (activity.getCurrentFragment() != null) {
            activity.getCurrentFragment().onTeEvent(pk2);
        }
    }
}
