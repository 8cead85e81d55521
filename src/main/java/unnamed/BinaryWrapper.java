package unnamed;

/**
 * Provides helper methods to serialize to bytes, and reconstruct object from bytes.
 */
public class BinaryWrapper {

    /**
     * Reconstruct an object of this type from a byte array.
     */
    public Object deserialize(byte[] data) {
        // This instance is passed to Serializer along with the data.
        return Serializer.deserialize(this, data);
    }

    /**
     * Serialize this object to a byte array.
     */
    public byte[] serialize() {
        return Serializer.serialize(this);
    }

}
