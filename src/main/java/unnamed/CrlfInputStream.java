/*
 * On platforms whose line separator is not CRLF, turns each CR LF pair read from the source into
 * the platform separator; on CRLF platforms every read passes through unchanged. Both single-byte
 * and array reads use readNormalized, which relies on the pushback buffer to look one byte ahead
 * and to replay the separator bytes.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;

public final class CrlfInputStream extends PushbackInputStream {
  static final String LINE_SEPARATOR = System.getProperty("line.separator");
  static final boolean isCrlf = LINE_SEPARATOR.equals("\r\n");
  static final byte[] lineSeparatorBytes;

  static {
    try {
      lineSeparatorBytes = LINE_SEPARATOR.getBytes("US-ASCII");
    } catch (final UnsupportedEncodingException e) {
      throw new RuntimeException("Broken JVM - cannot find US-ASCII charset!", e);
    }
  }

  private int pending = 0;

  public CrlfInputStream(final InputStream inputStream) {
    super(inputStream, lineSeparatorBytes.length + 1);
  }

  public static final boolean isLf() {
    return !isCrlf;
  }

  // Replaces a CRLF pair by the platform line separator
  private int readNormalized() throws IOException {
    int ch1 = super.read();
    if (ch1 == '\r') {
      final int ch2 = super.read();
      if (ch2 == '\n') {
        unread(lineSeparatorBytes);
        ch1 = super.read();
        --pending;
      } else {
        if (ch2 != -1) {
          // A lone CR is returned as is and the byte after it is pushed back for the next read; at
          // end of stream nothing is unread.
          unread(ch2);
        }
        return '\r';
      }
    }
    return ch1;
  }

  @Override
  public int available() throws IOException {
    if (in == null) throw new IOException("Stream closed");
    final int diff = buf.length - pos;
    return in.available() + diff;
  }

  @Override
  public int read() throws IOException {
    return isCrlf ? super.read() : readNormalized();
  }

  @Override
  public int read(final byte[] cbuf) throws IOException {
    return read(cbuf, 0, cbuf.length);
  }

  @Override
  public int read(final byte[] cbuf, final int off, final int len) throws IOException {
    if (isCrlf) return super.read(cbuf, off, len);
    if (len < 1) return 0;

    final int av = available();
    // Caps the call at what can be read without blocking, but at least one byte; for example len 8
    // with 3 available returns at most 3.
    pending = len > av ? av : len;
    if (pending < 1) pending = 1;

    int ch = readNormalized();
    if (ch == -1) {
      return -1;
    }
    int j = off;
    while (true) {
      cbuf[j++] = (byte) ch;
      if (--pending > 0) {
        if ((ch = readNormalized()) != -1) continue;
      }
      break;
    }
    return j - off;
  }
}
