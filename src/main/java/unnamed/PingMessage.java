/*
 * Blackbox ping request with a 4000 ms timeout, sent as PING and expecting ACK_PING, carrying the
 * clock mode and the customer state as one signed byte each.
 */
package unnamed;

import android.renderscript.Element;

public class PingMessage extends AbstractRequest {
    private final static int TIMEOUT_MILLIS = 4000;
    @DataTypeAnnotation(length = Element.DataType.SIGNED_8)
    public enum ClockMode {
        NONE, CLOCK
    }
    @DataTypeAnnotation(length = Element.DataType.SIGNED_8)
    public enum CustomerState {
        NONE, HAS_CUSTOMER, HAS_CUSTOMER_STOP_WAIT, NO_CUSTOMER
    }

    public int pingInterval;

    /**
     * A ping built without setting these, as BaseTripController.sendRequest does, carries NONE and
     * NO_CUSTOMER.
     */
    @FieldIndex(index = 0)
    public PingMessage.ClockMode clockMode = PingMessage.ClockMode.NONE;

    @FieldIndex(index = 1)
    public PingMessage.CustomerState customerState = PingMessage.CustomerState.NO_CUSTOMER;


    @Override
    public BlackBoxMessageType getType() {
        return BlackBoxMessageType.PING;
    }

    @Override
    public BlackBoxMessageType getResponse() {
        return BlackBoxMessageType.ACK_PING;
    }

    @Override
    public int getTimeout() {
        return TIMEOUT_MILLIS;
    }

}
