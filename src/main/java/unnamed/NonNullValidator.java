/*
 * Accepts an item only if it is non-null and reports itself active.
 */
package unnamed;

final class NonNullValidator implements ItemValidator {

  @Override
  public boolean isValid(Candidate item) {
    return item != null && item.isActive();
  }
}
