/*
 * A request whose only behaviour is reporting the CONFIRM_EVENT black-box message type.
 */
package unnamed;

public class ConfirmEventCommand extends AbstractRequest {
	
	@Override
	public BlackBoxMessageType getType() {
		return BlackBoxMessageType.CONFIRM_EVENT;
	}
}
