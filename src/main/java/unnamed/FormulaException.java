package unnamed;

/**
 * A rule that cannot be met: a fare formula that does not parse (FareCalculator), or a black box
 * exchange that must stop (BlackBoxIoThread ends its loop on it).
 */
public class FormulaException extends Exception {

    public FormulaException(String message) {
        super(message);
    }
}
