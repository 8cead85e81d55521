/*
 * An output filter that, unless CrlfInputStream.isCrlf is set, replaces each CR LF byte pair with
 * CrlfInputStream.lineSeparatorBytes and passes all other bytes through. A CR is held in pendingCR
 * until the next byte decides how it is written, and close writes out any CR still held. When
 * isCrlf is set, every write and close goes straight to the wrapped stream. The public methods are
 * synchronized, so one writer at a time updates pendingCR.
 */
package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class NewlineNormalizingOutputStream extends FilterOutputStream {

    private boolean pendingCR = false;

    public NewlineNormalizingOutputStream(OutputStream out) {
        super(out);
    }

    /**
     * Writes one byte, turning a CR LF pair into the line separator bytes.
     *
     * @param byteWrite Byte được yêu cầu để viết
     * @throws IOException if the underlying stream fails
     */
    private void writeNormalized(int byteWrite) throws IOException {
        // Example: bytes a, CR, LF, b come out as a, the separator bytes, b; bytes a, CR, b come
        // out unchanged.
        switch (byteWrite) {
            case '\r':
                pendingCR = true;
                break;
            case '\n':
                if (pendingCR) {
                    out.write(CrlfInputStream.lineSeparatorBytes);
                    pendingCR = false;
                } else {
                    pendingCR = false;
                    out.write('\n');
                }
                break;
            default:
                if (pendingCR) {
                    // A lone CR is written as is
                    out.write('\r');
                    pendingCR = false;
                }
                out.write(byteWrite);
        }
    }

    @Override
    public synchronized void close() throws IOException {
        // In pass-through mode no CR is held, so none needs writing.
        if (CrlfInputStream.isCrlf) {
            super.close();
            return;
        }
        if (pendingCR) {
            out.write('\r');
        }
        super.close();
    }

    @Override
    public synchronized void write(int b) throws IOException {
        if (CrlfInputStream.isCrlf) {
            out.write(b);
            return;
        }
        writeNormalized(b);
    }

    @Override
    public synchronized void write(byte b[]) throws IOException {
        this.write(b, 0, b.length);
    }

    @Override
    public synchronized void write(byte b[], int off, int len) throws IOException {
        if (CrlfInputStream.isCrlf) {
            out.write(b, off, len);
            return;
        }
        // Every byte goes through writeNormalized, so a CR ending one call can still pair with an
        // LF that starts the next.
        while (len-- > 0) {
            writeNormalized(b[off++]);
        }
    }
}
