package unnamed;

/**
 * Key in TypeSerializerMap for nested objects, which are written as their own FieldIndex fields.
 */
final class BeanType {
    private BeanType() {
    }
}
