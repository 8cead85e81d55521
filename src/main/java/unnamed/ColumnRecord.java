/*
 * Key/value record with creation and expiry times, fields index-annotated.
 */
package unnamed;

public class ColumnRecord {
    @FieldIndex
    public String key;

    @FieldIndex(index = 1)
    public String value;

    @FieldIndex(index = 2)
    public long createdAt;

    @FieldIndex(index = 3)
    public long expiresAt;
}
