/*
 * Result payload whose fields hold FieldIndex positions 0–3: a code, a message, Question items and
 * a done flag.
 */
package unnamed;

import java.util.List;

public class IndexedPayload extends BinaryWrapper {
    @FieldIndex(index = 0)
    public int code;
    @FieldIndex(index = 1)
    public String message;

    @FieldIndex(index = 2)
    public List<Question> items;

    @FieldIndex(index = 3)
    public boolean done;
}
