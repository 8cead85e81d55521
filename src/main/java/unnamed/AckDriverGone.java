package unnamed;

/**
 * ACK_DRIVER_GONE: the server got the DriverGoneEvent of the label.
 */
public class AckDriverGone extends LabeledFlag {
}
