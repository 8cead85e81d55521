/*
 * Carries a message type and an optional payload object; the one-argument constructor leaves
 * payload null, so readers must check it before use.
 */
package unnamed;

public class BlackBoxServiceEvent {
    public MessageType type;
    public Object payload;

    public BlackBoxServiceEvent(MessageType type){
        this.type = type;
    }
    public BlackBoxServiceEvent(MessageType type, Object obj){
        this.type = type;
        this.payload = obj;
    }
    public enum MessageType{
        NONE,

        START_CONNECTION,
        RESTART_WORKING,
        STOP_SERVICE,
        ACTIVITY_DESTROY,
        ENABLE_BLUETOOTH,
        CHECK_CONNECTION,
    }
}
