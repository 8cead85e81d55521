package unnamed;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.Date;

/**
 * A date as EncodedDateTime: six bytes, to the second; null is written as six zero bytes.
 */
public class DateSerializer extends FieldSerializer {
    @Override
    public <T> void serialize(T obj, PacketBuffer pi, Annotation... annotations) {
        pi.writeAddress(obj == null ? null : new EncodedDateTime(((Date) obj).getTime()));
    }

    @Override
    public Object deserialize(Class<?> fType, PacketBuffer pi, Annotation... annotations) {
        EncodedDateTime encoded = pi.readAddress();
        return encoded == null || Arrays.equals(encoded.getBytes(), new byte[6]) ? null : new Date(encoded.toMillis());
    }
}
