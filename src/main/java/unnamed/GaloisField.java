package unnamed;

/**
 * <p>This class contains utility methods for performing mathematical operations over
 * a prime Galois Field. Operations use modular arithmetic together with exp and log tables.</p>
 *
 * <p>Throughout this package, elements of the GF are represented as an {@code int} for speed and convenience.</p>
 *
 */
public final class GaloisField {

    /**
     * Shared field used by the rest of the package; the generator must fill the exp table with
     * every non-zero element once, or log and inverse return wrong values.
     */
    public static final GaloisField INSTANCE = new GaloisField(0x3a1, 3);

    private final int size;
    private final int[] expTable;
    private final int[] logTable;
    private final ModulusPoly zeroPoly;
    private final ModulusPoly onePoly;

    /**
     * Create a representation of GF(size) using the given generator.
     *
     * @param primitive the (prime) size of the field
     * @param generator element whose powers fill the exp table
     */
    private GaloisField(int primitive, int generator) {
        size = primitive;
        // Both tables have one slot per element, so valid inputs are 0 to size - 1.
        expTable = new int[primitive];
        logTable = new int[primitive];
        // Populate the exp table with the powers of the generator
        int x = 1;
        // The loop also fills the last slot with generator^(size - 1), which is 1 for a prime
        // size; inverse(1) reads that slot.
        for (int i = 0; i < primitive; i++) {
            expTable[i] = x;
            x *= generator;
            x %= primitive;
        }
        // Compute the log for each value in the table
        for (int i = 0; i < primitive - 1; i++) {
            logTable[expTable[i]] = i;
        }
        // logTable[0] == 0 but this should never be used
        zeroPoly = new ModulusPoly(this, new int[]{0});
        onePoly = new ModulusPoly(this, new int[]{1});
    }

    ModulusPoly getOnePoly() {
        return onePoly;
    }

    /**
     * Build a monomial.
     *
     * @param degree degree of the polynomial
     * @param coefficient coefficient of that monomial term
     * @return a {@link ModulusPoly} representing a monomial term of the form
     *  {@code (coefficient * x^degree)}
     */
    ModulusPoly buildMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        // Any degree with coefficient 0 returns the one shared zero polynomial.
        if (coefficient == 0) {
            return zeroPoly;
        }
        // The coefficient goes at index 0 and the rest stay 0, so the leading term comes first;
        // degree 2 with coefficient 5 gives {5, 0, 0}.
        int[] coefficients = new int[degree + 1];
        coefficients[0] = coefficient;
        return new ModulusPoly(this, coefficients);
    }

    ModulusPoly getZeroPoly() {
        return zeroPoly;
    }

    /**
     * Implements the subtraction function of the finite field.
     * As the size of the field is a prime number, subtraction over the field
     * is done with modular arithmetic.
     */
    int subtract(int a, int b) {
    	// Adding size first keeps the result non-negative for inputs already in 0 to size - 1; 1 -
    	// 3 gives size - 2.
    	return (a + size - b) % size;
    }

    /**
     * Implements the addition function of the finite field.
     * As the size of the field is a prime number, addition over the field
     * is modular addition.
     */
    int add(int a, int b) {
    	return (a + b) % size;
    }

    /**
     * Uses the log table to calculate the log of a non-zero number.
     */
    int log(int a) {
        if (a == 0) {
            throw new IllegalArgumentException();
        }
        return logTable[a];
    }

    /**
     * Uses the exp table to calculate the final value.
     */
    int exp(int a) {
        return expTable[a];
    }

    /**
     * Multiply two numbers in the finite field by using their logs.
     * The sum of the logarithms corresponds to the product of the two numbers
     * mod (size - 1)
     * @param a Number a
     * @param b Number b
     * @return The product of the two numbers.
     */
    int multiply(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        // Logs add modulo size - 1 because the non-zero elements repeat with that period; g^2
        // times g^3 reads slot 5.
        return expTable[(logTable[a] + logTable[b]) % (size - 1)];
    }

    /**
     * Gets the inverse of this number in the finite field
     */
    int inverse(int a) {
        if (a == 0) {
            throw new ArithmeticException();
        }
        // Reads g^(size - 1 - log a), which times a gives g^(size - 1) = 1.
        return expTable[size - logTable[a] - 1];
    }

    int getSize() {
        return size;
    }
}
