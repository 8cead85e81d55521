/*
 * Immutable key made of two DataElement values and a PatternInfo, compared field by field so it
 * can serve in hash-based collections. Any of the three fields may be null.
 */
package unnamed;

import java.util.Objects;

final class DataPointKey {
    private final DataElement first;
    private final DataElement second;
    private final PatternInfo third;

    DataPointKey(DataElement first, DataElement second, PatternInfo third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    PatternInfo getThird() {
        return third;
    }

    DataElement getFirst() {
        return first;
    }

    DataElement getSecond() {
        return second;
    }

    boolean isSecondNull() {
        return second == null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DataPointKey)) {
            return false;
        }

        DataPointKey other = (DataPointKey) o;
        return Objects.equals(first, other.first) &&
                Objects.equals(second, other.second) &&
                Objects.equals(third, other.third);
    }

    @Override
    public int hashCode() {
        // XOR of the three hashes means keys with first and second swapped collide, but equals
        // still tells them apart.
        return Objects.hashCode(first) ^ Objects.hashCode(second) ^ Objects.hashCode(third);
    }

    @Override
    public String toString() {
        // The pattern part is shown by its id, or as "null" when absent.
        return MiscUtil.appendObjectString(new StringBuilder("[ ").append(first).append(" , ").append(second).append(" : "),
                (third == null) ? "null" : third.getId(),
                " ]");
    }
}
