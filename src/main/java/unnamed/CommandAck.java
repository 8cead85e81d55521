package unnamed;

/**
 * ACK_DRIVER_CMD: the operator's answer to a DriverCommandMessage, naming the command it got.
 */
public class CommandAck {
    @FieldIndex(index = 0)
    public int commandId;

    @FieldIndex(index = 1)
    public boolean received;
}
