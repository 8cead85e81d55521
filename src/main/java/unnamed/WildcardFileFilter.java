package unnamed;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * Filters files using the supplied wildcards.
 * <p>
 * This filter selects files that match against a wildcard (<code>&#42;</code> and <code>?</code>).
 * The behaviour of the filter is the same as a standard Windows/Unix filename match.
 */
public class WildcardFileFilter extends AbstractFileFilter implements Serializable
{

	private static final long		serialVersionUID	= 176844364689077340L;
	/** The wildcards that will be used to match filenames. */
	private final String[]	wildcards;
	/** The case-sensitivity of the filename checking. */
	private final IOCase	caseSensitivity;

	/**
	 * Construct a new case-sensitive wildcard filter for a single wildcard.
	 *
	 * @param wildcard
	 *        the wildcard to allow
	 * @throws IllegalArgumentException
	 *         if the pattern is null
	 */
	public WildcardFileFilter(final String wildcard)
	{
		this(wildcard, null);
	}

	/**
	 * Construct a new wildcard filter for a single wildcard specifying case-sensitivity.
	 *
	 * @param wildcard
	 *        the wildcard to allow
	 * @param caseSensitivity
	 *        how to handle case sensitivity, null means case-sensitive
	 * @throws IllegalArgumentException
	 *         if the pattern is null
	 */
	public WildcardFileFilter(final String wildcard, final IOCase caseSensitivity)
	{
		// Only the wildcard itself is checked for null here.
		if (wildcard == null) { throw new IllegalArgumentException("The wildcard must not be null"); }
		wildcards = new String[] { wildcard };
		// A null setting becomes SENSITIVE, so caseSensitivity is never null and accept() can call
		// it without a check.
		this.caseSensitivity = caseSensitivity == null ? IOCase.SENSITIVE : caseSensitivity;
	}

	/**
	 * Construct a new case-sensitive wildcard filter for an array of wildcards.
	 *
	 * @param wildcards
	 *        the array of wildcards to match
	 * @throws IllegalArgumentException
	 *         if the pattern array is null
	 */
	public WildcardFileFilter(final String[] wildcards)
	{
		this(wildcards, null);
	}

	/**
	 * Construct a new wildcard filter for an array of wildcards specifying case-sensitivity.
	 *
	 * @param wildcards
	 *        the array of wildcards to match
	 * @param caseSensitivity
	 *        how to handle case sensitivity, null means case-sensitive
	 * @throws IllegalArgumentException
	 *         if the pattern array is null
	 */
	public WildcardFileFilter(final String[] wildcards, final IOCase caseSensitivity)
	{
		if (wildcards == null) { throw new IllegalArgumentException("The array of names must not be null"); }
		// The array is copied, so later changes to the caller's array do not change this filter.
		// Null elements are not checked.
		this.wildcards = new String[wildcards.length];
		System.arraycopy(wildcards, 0, this.wildcards, 0, wildcards.length);
		this.caseSensitivity = caseSensitivity == null ? IOCase.SENSITIVE : caseSensitivity;
	}

	/**
	 * Construct a new case-sensitive wildcard filter for a list of wildcards.
	 *
	 * @param wildcards
	 *        the list of wildcards to match
	 * @throws IllegalArgumentException
	 *         if the pattern list is null
	 */
	public WildcardFileFilter(final List<String> wildcards)
	{
		this(wildcards, null);
	}

	/**
	 * Construct a new wildcard filter for a list of wildcards specifying case-sensitivity.
	 *
	 * @param wildcards
	 *        the list of wildcards to match
	 * @param caseSensitivity
	 *        how to handle case sensitivity, null means case-sensitive
	 * @throws IllegalArgumentException
	 *         if the pattern list is null
	 */
	public WildcardFileFilter(final List<String> wildcards, final IOCase caseSensitivity)
	{
		if (wildcards == null) { throw new IllegalArgumentException("The list of names must not be null"); }
		// toArray copies the list contents, so later list changes do not affect the filter. Null
		// elements pass through unchecked.
		this.wildcards = wildcards.toArray(new String[wildcards.size()]);
		this.caseSensitivity = caseSensitivity == null ? IOCase.SENSITIVE : caseSensitivity;
	}

	/**
	 * Checks to see if the filename matches one of the wildcards.
	 * <p>
	 * The wildcard matcher uses the characters '?' and '*' to represent a single or multiple wildcard characters. This is the same as often
	 * found on Dos/Unix command lines.
	 * </p>
	 * 
	 * @param dir
	 *        the file directory
	 * @param name
	 *        the filename
	 * @return true if the filename matches one of the wildcards
	 */
	@Override
	public boolean accept(final File dir, final String name)
	{
		// The directory is ignored and only the name is matched. The first matching wildcard wins,
		// and an empty wildcard set rejects every name.
		for (String wildcard : wildcards)
		{
			if (caseSensitivity.matchesWildcard(name, wildcard)) { return true; }
		}
		return false;
	}

	/**
	 * Checks to see if the filename matches one of the wildcards.
	 *
	 * @param file
	 *        the file to check
	 * @return true if the filename matches one of the wildcards
	 */
	@Override
	public boolean accept(final File file)
	{
		// Only the last path element is matched, never the parent directories.
		String name = file.getName();

		for (String wildcard : wildcards)
		{
			if (caseSensitivity.matchesWildcard(name, wildcard)) { return true; }
		}
		return false;
	}

	/**
	 * Provide a String representation of this file filter.
	 *
	 * @return a String representation
	 */
	@Override
	public String toString()
	{
		// Output looks like the superclass string followed by the wildcards in brackets, for
		// example "(*.txt,*.log)".
		StringBuilder buffer = new StringBuilder();

		buffer.append(super.toString());
		buffer.append("(");
		if (wildcards != null)
		{
			for (int i = 0; i < wildcards.length; i++)
			{
				if (i > 0)
				{
					buffer.append(",");
				}
				buffer.append(wildcards[i]);
			}
		}
		buffer.append(")");
		return buffer.toString();
	}
}
