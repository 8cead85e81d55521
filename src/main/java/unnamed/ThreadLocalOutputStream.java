package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Routes output to a per-thread stream. Threads with no stream registered silently drop all
 * output.
 */
public class ThreadLocalOutputStream extends OutputStream {
    /**
     * A thread local stream.
     */
    private final InheritableThreadLocal<OutputStream> threadStream = new InheritableThreadLocal<OutputStream>();

    /**
     * Swaps the current thread's stream with the stream passed in. This stream
     * will be used for all output from the current thread by this stream until
     * the stream is changed again.
     *
     * @param newStream The new output stream for the current thread
     * @return The stream that was previously in use
     */
    public OutputStream swapStream(OutputStream newStream) {
        // The previous stream may be null. Callers can restore it by swapping it back.
        OutputStream oldStream = threadStream.get();
        threadStream.set(newStream);
        return oldStream;
    }

    /**
     * {@inheritDoc} The call is delegated down to the current thread's stream.
     * If no stream has been registered for this thread, then the call is
     * forgotten.
     */
    public void close() throws IOException {
        // Closes only the current thread's stream and leaves this wrapper usable.
        OutputStream stream = threadStream.get();
        if (stream != null) {
            stream.close();
        }
    }

    /**
     * {@inheritDoc} The call is delegated down to the current thread's stream.
     * If no stream has been registered for this thread, then the call is
     * forgotten.
     */
    public void flush() throws IOException {
        OutputStream stream = threadStream.get();
        if (stream != null) {
            stream.flush();
        }
    }

    /**
     * {@inheritDoc} The call is delegated down to the current thread's stream.
     * If no stream has been registered for this thread, then the call is
     * forgotten.
     */
    public void write(int b) throws IOException {
        // Only write(int) is overridden, so the byte-array writes inherited from OutputStream
        // arrive here one byte at a time.
        OutputStream stream = threadStream.get();
        if (stream != null) {
            stream.write(b);
        }
    }
}
