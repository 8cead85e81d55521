/*
 * Orders reflected fields by their FieldIndex: annotated fields first in ascending index, then
 * unannotated ones, which compare as equal to each other.
 */
package unnamed;

import java.lang.reflect.Field;
import java.util.Comparator;

final class PropertyIndexComparator implements Comparator<Field> {
    final Class ownerClass;

    PropertyIndexComparator(Class ownerClass) {
        this.ownerClass = ownerClass;
    }

    @Override
    public int compare(Field o1, Field o2) {
        FieldIndex field1 = o1.getAnnotation(FieldIndex.class);
        FieldIndex field2 = o2.getAnnotation(FieldIndex.class);
        if (field1 != null && field2 != null) {
            // For indexes 2 and 5 the rank is -3, putting the first field earlier; a tie throws,
            // naming the owner class and both fields.
            int rank = field1.index() - field2.index();
            if (rank == 0) {
                throw new IllegalArgumentException(MiscUtil.newBuilder("PropertyIndex is the same ")
                        .append(ownerClass)
                        .append(": ")
                        .append(o1.getName())
                        .append(" - ")
                        .append(o2.getName())
                        .toString());
            }
            return rank;
        }

        if (field1 != null) {
            return -1;
        }

        return field2 != null ? 1 : 0;
    }
}
