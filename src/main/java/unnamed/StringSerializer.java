package unnamed;

import java.lang.annotation.Annotation;

/**
 * An int16 count of UTF-8 bytes, then the bytes; null is written as "".
 */
public class StringSerializer extends FieldSerializer {
    @Override
    public <T> void serialize(T obj, PacketBuffer pi, Annotation... annotations) {
        pi.writeObjectString(obj);
    }

    @Override
    public Object deserialize(Class<?> fType, PacketBuffer pi, Annotation... annotations) {
        return pi.readString();
    }
}
