/*
 * ItemValidator that accepts every candidate except null.
 */
package unnamed;

final class NonNullPredicate implements ItemValidator
{
	@Override
	public boolean validate(final Candidate object)
	{
		return object != null;
	}
}
