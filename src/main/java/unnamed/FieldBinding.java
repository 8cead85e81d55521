/*
 * Pairs a reflected Field with the name string passed as value.
 */
package unnamed;

import java.lang.reflect.Field;

public class FieldBinding {
    public String name;
    public Field field;

    public FieldBinding(Field field, String value) {
        this.name = value;
        this.field = field;
    }
}
