/*
 * Plain record of fourteen public fields, numbered 0 to 13 in declaration order by FieldIndex.
 * Every field is an int or a String except the last, checksum, which is a byte.
 */
package unnamed;

public class ReceivedRecord {

    @FieldIndex(index = 0)
    public int status;

    @FieldIndex(index = 1)
    public int type;

    @FieldIndex(index = 2)
    public int priority;

    @FieldIndex(index = 3)
    public int count;

    @FieldIndex(index = 4)
    public String code;

    @FieldIndex(index = 5)
    public String label;

    @FieldIndex(index = 6)
    public int flags;

    @FieldIndex(index = 7)
    public String note;

    @FieldIndex(index = 8)
    public int amount;

    @FieldIndex(index = 9)
    public int distance;

    @FieldIndex(index = 10)
    public int duration;

    @FieldIndex(index = 11)
    public int delay;

    @FieldIndex(index = 12)
    public int extra;

    @FieldIndex(index = 13)
    public byte checksum;
}
