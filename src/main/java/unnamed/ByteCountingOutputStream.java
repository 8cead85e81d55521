/*
 * Counts bytes passing through a wrapped output stream, one per onByteWritten call, and lets
 * callers read the total or read and clear it; all updates and reads share one lock, so counts
 * stay consistent across threads.
 */
package unnamed;

import java.io.OutputStream;

public class ByteCountingOutputStream extends FilterOutput {
    private long byteCount = 0;

    public ByteCountingOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    protected synchronized void onByteWritten(int b) {
        byteCount++;
    }

    public synchronized long peekByteCount() {
        return byteCount;
    }

    public synchronized long resetCount() {
        long temp = byteCount;
        byteCount = 0;
        return temp;
    }

    public int getCount() {
        long count = peekByteCount();
        if (count > Integer.MAX_VALUE) {
            throw new ArithmeticException("The byte count " + count + " is too large to be converted to an int");
        }
        return (int) count;
    }

    /**
     * Clears the counter before the range check, so a count too big for an int is gone once the
     * exception is thrown.
     */
    public int takeCountAsInt() {
        long count = resetCount();
        if (count > Integer.MAX_VALUE) {
            throw new ArithmeticException("The byte count " + count + " is too large to be converted to an int");
        }
        return (int) count;
    }
}
