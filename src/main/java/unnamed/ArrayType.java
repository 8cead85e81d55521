package unnamed;

/**
 * Key in TypeSerializerMap for arrays other than byte[].
 */
final class ArrayType {
    private ArrayType() {
    }
}
