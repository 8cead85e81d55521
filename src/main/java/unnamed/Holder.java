package unnamed;

/**
 * A mutable wrapper whose public value can be swapped by anyone holding it.
 */
public class Holder {
    public MessageType2 value;

    public Holder(MessageType2 value) {
        this.value = value;
    }

}
