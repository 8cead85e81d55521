/*
 * A message with one text field that doubles as its label, typed CONFIRM_REMOVE_BOOK.
 */
package unnamed;

public class RemoveBookConfirm extends BaseMessage implements Labeled {

	@FieldIndex
	public String text;

	public RemoveBookConfirm(String text) {
		this.text = text;
	}

	@Override
	public String getLabel() {
		return text;
	}

	@Override
	public MessageType getType() {
		return MessageType.CONFIRM_REMOVE_BOOK;
	}
}
