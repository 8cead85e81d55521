/*
 * Orders ConfigValue items alphabetically by key, ignoring case. A null key on either side throws
 * NullPointerException.
 */
package unnamed;

import java.util.Comparator;

class NameComparator implements Comparator<ConfigValue>
{
	final ConfigValueFragment fragment;
	
	NameComparator(ConfigValueFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public int compare(ConfigValue first, ConfigValue second)
	{
		return first.key.compareToIgnoreCase(second.key);
	}
}
