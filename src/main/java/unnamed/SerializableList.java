package unnamed;

import java.util.ArrayList;

/**
 * A list field of a reply; the serializer reads it as an int16 count, then the items.
 */
public class SerializableList<T> extends ArrayList<T> {
}
