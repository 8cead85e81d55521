/*
 * Defines a black-box INFO request whose expected reply is ACK_INFO. It adds no fields of its own.
 */
package unnamed;

public class InfoMessage extends AbstractRequest {
    @Override
    public BlackBoxMessageType getType() {
        return BlackBoxMessageType.INFO;
    }

    @Override
    public BlackBoxMessageType getResponse() {
        return BlackBoxMessageType.ACK_INFO;
    }
}
