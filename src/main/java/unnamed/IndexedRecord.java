/*
 * Record whose four fields are ordered by FieldIndex positions. rank uses the annotation's default
 * index.
 */
package unnamed;

import java.util.List;

public class IndexedRecord {
    @FieldIndex
    public int rank;

    @FieldIndex(index = 1)
    public String title;

    @FieldIndex(index = 2)
    public String subtitle;

    @FieldIndex(index = 3)
    public List<ColumnRecord> items;
}
