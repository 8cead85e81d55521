package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Position of a field in the serialized form. Serializer writes and reads the annotated fields in
 * ascending index order; fields without it are left out.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldIndex {

    int index() default 0;

    /**
     * A method of the owning object that reads this field from the buffer instead of the serializer
     * for its type. An empty name means none.
     */
    MethodRef method() default @MethodRef("");

    /**
     * Bits of the count in front of a byte[]: 32 for an int32 count, else an int16 count.
     */
    int length() default 16;

    /**
     * The field takes the rest of the buffer, with no length prefix.
     */
    boolean isLastIndex() default false;

    /**
     * Lowest server version that carries the field; below it the field is left out.
     */
    int serverVersion() default 0;
}
