package dispatch;

import java.io.IOException;

import unnamed.CommandPacket;
import unnamed.MessageType;

/** The stand-in's side of the settings area: the server command that asks a driver's app for its log files. */
public final class SettingsReplies {

    private SettingsReplies() {
    }

    /** Sends REQUEST_SEND_LOG (server command 46) to the apps logged in as user; returns how many got it. */
    public static int requestLogs(DispatchServer server, String user) throws IOException {
        int sent = 0;
        for (DispatchServer.Link link : server.links()) {
            if (link.driver != null && link.driver.user.equals(user)) {
                link.send(MessageType.REQUEST_SEND_LOG, new CommandPacket());
                sent++;
            }
        }
        return sent;
    }
}
