/*
 * Carries a single raw byte array payload, tagged as field index 1.
 */
package unnamed;

public class DataPacket {

    @FieldIndex(index = 1)
    public byte[] data;
}
