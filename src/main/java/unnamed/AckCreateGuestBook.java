package unnamed;

/**
 * ACK_CREATE_GUEST_BOOK: whether the operator took the guest booking sent as GuestBookMessage,
 * whose title is the bookId.
 */
public class AckCreateGuestBook {
    @FieldIndex(index = 0)
    public boolean success;

    @FieldIndex(index = 1)
    public String bookId;
}
