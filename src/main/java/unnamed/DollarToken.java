package unnamed;

/**
 * A decoded character and its position in the input.
 */
final class DollarToken extends BaseFinderPattern {

    static final char DOLLAR_CHAR = '$';

    private final char symbol;

    /**
     * startPosition is passed to the base class, and symbol is kept as given.
     */
    DollarToken(int startPosition, char symbol) {
        super(startPosition);
        this.symbol = symbol;
    }

    char getSymbol() {
        return this.symbol;
    }

    /**
     * True only for an exact '$' character.
     */
    boolean isDollar() {
        return this.symbol == DOLLAR_CHAR;
    }
}
