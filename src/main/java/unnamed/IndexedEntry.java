package unnamed;

/**
 * Only enabled carries a FieldIndex, at index 0; callback has none.
 */
public class IndexedEntry implements Loggable
{
	@FieldIndex(index = 0)
	public boolean		enabled;
	public TripBooking	callback;
}
