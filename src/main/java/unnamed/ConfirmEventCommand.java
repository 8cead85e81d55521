package unnamed;

/**
 * Request that differs from its base only in its event type, CONFIRM_EVENT.
 */
public class ConfirmEventCommand extends AbstractRequest {
	
	@Override
	public MessageType2 getType() {
		return MessageType2.CONFIRM_EVENT;
	}
}
