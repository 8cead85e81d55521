/*
 * Lets an Appendable receive output written as bytes, turning each written value into one appended
 * char.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class AppendableOutputStream<T extends Appendable> extends OutputStream {

    private final T target;

    public AppendableOutputStream(T target) {
        this.target = target;
    }

    public T getTarget() {
        return this.target;
    }

    @Override
    public void write(int value) throws IOException {
        // Each int is cast to char, not decoded, so write(65) appends 'A' and a multi-byte UTF-8
        // sequence yields one char per byte.
        this.target.append((char) value);
    }
}
