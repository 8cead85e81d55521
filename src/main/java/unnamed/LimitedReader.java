/*
 * Reader wrapper that stops after maxChars characters in total and, once mark is called, also
 * after the read-ahead limit counted from the mark. Both limits are checked against its own
 * position counter. reset moves that counter back to the mark and resets the source too.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

public class LimitedReader extends Reader {
    private int readAheadLimit;
    private int position = 0;
    private int markPosition = -1;
    private final Reader source;
    private final int maxChars;

    public LimitedReader(Reader source, int maxChars) {
        this.source = source;
        this.maxChars = maxChars;
    }

    public void close() throws IOException {
        source.close();
    }

    public void mark(int limit) throws IOException {
        // The window counts from the mark. At position 3, mark(10) leaves 10 chars before read
        // returns EOF.
        readAheadLimit = limit;
        markPosition = position;
        source.mark(limit);
    }

    public int read() throws IOException {
        if (position < maxChars && (markPosition < 0 || position - markPosition < readAheadLimit)) {
            position++;
            return source.read();
        } else {
            return EOF;
        }
    }

    public void reset() throws IOException {
        position = markPosition;
        source.reset();
    }

    /**
     * Fills the buffer one char at a time through read(), so both limits apply. A count below
     * length means a limit or the source's end was reached.
     */
    public int read(char[] buffer, int offset, int length) throws IOException {
        for (int count = 0; count < length; count++) {
            int read = read();
            if (read == EOF) {
                // nothing read before the end means end of stream
                return count == 0 ? EOF : count;
            }
            buffer[offset + count] = (char) read;
        }
        return length;
    }

    private static final int EOF = -1;
}
