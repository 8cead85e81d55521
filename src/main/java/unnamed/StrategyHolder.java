/*
 * Three shared ItemValidator instances, each created once when the class initializes.
 */
package unnamed;

public class StrategyHolder {

    public static final ItemValidator defaultStrategy = new AcceptAllFilter();

    public static final ItemValidator alternateStrategy = new NonNullPredicate();

    public static final ItemValidator fallbackStrategy = new NonNullValidator();
}
