/*
 * Outgoing invite carrying a name, a byte priority and a location; it is sent as INVITE, awaits
 * ACK_INVITE and is labelled by its name.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

public class InviteMessage extends BaseMessage implements Labeled {

    @FieldIndex
    public String name;

    /**
     * Not set by the constructor, so it stays 0 unless assigned.
     */
    @FieldIndex(index = 1)
    public byte priority;
    @FieldIndex(index = 2)
    public LatLng location;

    public InviteMessage(String name, LatLng location) {
        this.name = name;
        this.location = location;
    }

    @Override
    public String getLabel() {
        return name;
    }

    @Override
    public MessageType getAckType() {
        return MessageType.ACK_INVITE;
    }

    @Override
    public MessageType getType() {
        return MessageType.INVITE;
    }
}
