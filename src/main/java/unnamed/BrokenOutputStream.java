/*
 * An OutputStream that throws the IOException it was given from every close, flush and single-byte
 * write, reusing that one instance each time. The no-argument constructor supplies an exception
 * with a fixed message.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class BrokenOutputStream extends OutputStream {

    private final IOException error;

    public BrokenOutputStream(IOException error) {
        this.error = error;
    }

    public BrokenOutputStream() {
        this(new IOException("Broken output stream"));
    }

    @Override
    public void close() throws IOException {
        throw error;
    }

    @Override
    public void flush() throws IOException {
        throw error;
    }

    @Override
    public void write(int b) throws IOException {
        throw error;
    }

}
