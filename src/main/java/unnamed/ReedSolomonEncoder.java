/*
 * Computes Reed-Solomon error-correction symbols over a GaloisField and writes them into the tail
 * of the caller's array. Generator polynomials are built on demand and cached by degree, so later
 * calls with the same or a smaller ecBytes reuse them.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ReedSolomonEncoder {

    private final GaloisField field;
    private final List<GaloisPoly> cachedGenerators;

    public ReedSolomonEncoder(GaloisField field) {
        this.field = field;
        cachedGenerators = new ArrayList<GaloisPoly>();
        // The degree-0 generator is the constant 1, so the cache is never empty and buildGenerator
        // can always start from its last entry.
        cachedGenerators.add(new GaloisPoly(field, new int[]{1}));
    }

    /**
     * Each degree d multiplies degree d-1 by the factor {1, exp(base + d - 1)}; e.g. with base 0,
     * degree 2 is {1, exp(0)} times {1, exp(1)}.
     */
    private GaloisPoly buildGenerator(int degree) {
        if (degree >= cachedGenerators.size()) {
            GaloisPoly lastGenerator = cachedGenerators.get(cachedGenerators.size() - 1);
            for (int d = cachedGenerators.size(); d <= degree; d++) {
                GaloisPoly nextGenerator = lastGenerator.multiply(
                        new GaloisPoly(field, new int[]{1, field.exp(field.getGeneratorBase() + (d - 1))}));
                cachedGenerators.add(nextGenerator);
                lastGenerator = nextGenerator;
            }
        }
        return cachedGenerators.get(degree);
    }

    public void encode(int[] toEncode, int ecBytes) {
        if (ecBytes == 0) {
            throw new IllegalArgumentException("No error correction bytes");
        }
        // toEncode holds the data first and ecBytes slots at the end, and at least one data slot
        // is required.
        int dataBytes = toEncode.length - ecBytes;
        if (dataBytes <= 0) {
            throw new IllegalArgumentException("No data bytes provided");
        }
        GaloisPoly generator = buildGenerator(ecBytes);
        int[] infoCoefficients = new int[dataBytes];
        System.arraycopy(toEncode, 0, infoCoefficients, 0, dataBytes);
        GaloisPoly info = new GaloisPoly(field, infoCoefficients);
        // Shifting the data up by ecBytes places leaves room for the remainder, which becomes the
        // error-correction symbols.
        info = info.multiplyByMonomial(ecBytes, 1);
        GaloisPoly remainder = info.divide(generator)[1];
        int[] coefficients = remainder.getCoefficients();
        // A remainder with leading zero terms is shorter than ecBytes, so zeros pad the front;
        // e.g. ecBytes 4 and a 3-term remainder write one 0 then the three terms.
        int numZeroCoefficients = ecBytes - coefficients.length;
        for (int i = 0; i < numZeroCoefficients; i++) {
            toEncode[dataBytes + i] = 0;
        }
        System.arraycopy(coefficients, 0, toEncode, dataBytes + numZeroCoefficients, coefficients.length);
    }
}
