package unnamed;

/**
 * Only enabled carries an EntryIndex, at index 0; callback has none.
 */
public class IndexedEntry implements Component
{
	@EntryIndex(index = 0)
	public boolean		enabled;
	public Callback3	callback;
}
