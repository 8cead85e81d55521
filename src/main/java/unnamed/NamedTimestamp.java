/*
 * Mutable pair of a name and a long timestamp, with public fields.
 */
package unnamed;

public class NamedTimestamp
{
	public String	name;
	public long		timestamp;

}
