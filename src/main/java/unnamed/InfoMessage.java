package unnamed;

/**
 * Request sent as INFO that expects an ACK_INFO reply.
 */
public class InfoMessage extends AbstractRequest {
    @Override
    public MessageType2 getType() {
        return MessageType2.INFO;
    }

    @Override
    public MessageType2 getResponse() {
        return MessageType2.ACK_INFO;
    }
}
