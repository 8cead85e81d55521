package unnamed;

import java.lang.annotation.Annotation;

/**
 * An int16 count (int32 where FieldIndex.length is 32), then the bytes. A field marked
 * FieldIndex.isLastIndex has no count and takes the rest of the buffer.
 */
public class ByteArraySerializer extends FieldSerializer {
    @Override
    public <T> void serialize(T obj, PacketBuffer pi, Annotation... annotations) {
        FieldIndex index = find(FieldIndex.class, annotations);
        if (index != null && index.isLastIndex()) {
            pi.writeBytes((byte[]) obj);
        } else if (index != null && index.length() == 32) {
            pi.writeInt(obj == null ? 0 : ((byte[]) obj).length);
            pi.writeBytes((byte[]) obj);
        } else {
            pi.writeObjectBytes(obj);
        }
    }

    @Override
    public Object deserialize(Class<?> fType, PacketBuffer pi, Annotation... annotations) {
        FieldIndex index = find(FieldIndex.class, annotations);
        if (index != null && index.isLastIndex()) return pi.readRemaining();
        return index != null && index.length() == 32 ? pi.readBytes(pi.readInt()) : pi.readSizedBytes();
    }
}
