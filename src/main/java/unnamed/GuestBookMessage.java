/*
 * Message that asks the server to create a booking from the customer screen, carrying a title,
 * pickup and drop-off addresses and a note in fields tagged with FieldIndex positions.
 */
package unnamed;

import com.peltafen.parcelable.Address;

/**
 * <p>
 * Tạo đặt xe cho giao diện khách hàng
 * </p>
 */
public class GuestBookMessage extends BaseMessage {

	public static final int TYPE_CODE = 15;
	@FieldIndex()
	public String title;
	@FieldIndex(index = 1)
	public Address fromAddress;
	@FieldIndex(index = 2)
	public Address toAddress;
	@FieldIndex(index = 4)
	public String note;

	@Override
	public MessageType getAckType() {
		return MessageType.ACK_CREATE_GUEST_BOOK;
	}

	@Override
	public MessageType getType() {
		return MessageType.CREATE_GUEST_BOOK;
	}

	@Override
	public int getTimeoutSeconds() {
		// Answers the 15-second timeout by reusing TYPE_CODE, so changing the type code also
		// changes the timeout.
		return TYPE_CODE;
	}

	/**
	 * Checks only the pickup address; a null or empty toAddress still passes.
	 */
	public boolean hasValidAddress() {
		return fromAddress != null && !fromAddress.isAddressEmpty();
	}
}
