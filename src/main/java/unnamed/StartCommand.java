package unnamed;

/**
 * START_WORK: asks the box to start working for a company; the box answers ACK_START.
 */
public class StartCommand extends AbstractRequest {

    @FieldIndex(index = 0)
    public String xnCode;

    public StartCommand(String xnCode) {
        this.xnCode = xnCode;
    }

    @Override
    public BlackBoxMessageType getType() {
        return BlackBoxMessageType.START_WORK;
    }

    @Override
    public BlackBoxMessageType getResponse() {
        return BlackBoxMessageType.ACK_START;
    }
}
