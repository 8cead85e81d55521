/*
 * Passes the value to the buffer's writeAddress and returns readAddress's result on reading; fType
 * and the annotations are unused.
 */
package unnamed;

import java.lang.annotation.Annotation;

/**
 * Six bytes: year - 2000, month, day, hour, minute, second.
 */
public class EncodedDateTimeSerializer extends FieldSerializer {
    @Override
    public <T> void serialize(T obj, PacketBuffer pi, Annotation... annotations) {
        pi.writeAddress(obj);
    }

    @Override
    public Object deserialize(Class<?> fType, PacketBuffer pi, Annotation... annotations) {
        return pi.readAddress();
    }
}
