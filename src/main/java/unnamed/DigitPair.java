/*
 * Holds two digits from 0 to 10, where 10 counts as full, together with a startEnd value handed to
 * BaseFinderPattern. getValue joins them as first * 10 + second, so 3 and 7 give 37 and 10 and 10
 * give 110.
 */
package unnamed;

final class DigitPair extends BaseFinderPattern {

    static final int MAX_DIGIT = 10;

    private final int first;
    private final int second;

    DigitPair(int startEnd, int first, int second) {
        super(startEnd);
        // Either digit outside 0 to 10 throws what com.google.zxing.h.a() returns, passed through
        // sneakyThrow.
        if (first < 0 || first > MAX_DIGIT || second < 0 || second > MAX_DIGIT) throw sneakyThrow(com.google.zxing.h.a());
        this.first = first;
        this.second = second;
    }

    int getFirst() {
        return first;
    }

    int getSecond() {
        return second;
    }

    int getValue() {
        return first * MAX_DIGIT + second;
    }

    boolean isFirstFull() {
        return first == MAX_DIGIT;
    }

    boolean isSecondFull() {
        return second == MAX_DIGIT;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
