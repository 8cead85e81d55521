/*
 * Accepts a file only when the bytes at a fixed offset equal a given signature. The signature is
 * fixed at construction, from a string in the platform default charset or from a byte array, and
 * both paths reject null, empty signatures and negative offsets. accept opens the file read-only,
 * seeks, reads the signature's length and compares byte for byte.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Arrays;

public class MagicNumberFileFilter extends AbstractFileFilter implements Serializable {
    private static final long serialVersionUID = -547733176983104172L;
    private final byte[] magic;
    private final long offset;

    public MagicNumberFileFilter(String magicNumber) {
        this(magicNumber, 0);
    }

    public MagicNumberFileFilter(String magicNumber, long offset) {
        if (magicNumber == null) {
            throw new IllegalArgumentException("The magic number cannot be null");
        } else if (magicNumber.isEmpty()) {
            throw new IllegalArgumentException("The magic number must contain at least one byte");
        } else if (offset < 0) {
            throw new IllegalArgumentException("The offset cannot be negative");
        } else {
            this.magic = magicNumber.getBytes(Charset.defaultCharset());
            this.offset = offset;
        }
    }

    public MagicNumberFileFilter(byte[] magicNumber) {
        this(magicNumber, 0);
    }

    public MagicNumberFileFilter(byte[] magicNumber, long offset) {
        if (magicNumber == null) {
            throw new IllegalArgumentException("The magic number cannot be null");
        } else if (magicNumber.length == 0) {
            throw new IllegalArgumentException("The magic number must contain at least one byte");
        } else if (offset < 0) {
            throw new IllegalArgumentException("The offset cannot be negative");
        } else {
            this.magic = new byte[magicNumber.length];
            // Copies the array so later changes to the caller's array do not alter the signature.
            System.arraycopy(magicNumber, 0, this.magic, 0, magicNumber.length);
            this.offset = offset;
        }
    }

    @Override
    public boolean accept(File file) {
        boolean accepted = false;

        // Null paths, directories and unreadable files are rejected without opening anything.
        if (file != null && file.isFile() && file.canRead()) {
            RandomAccessFile raf = null;
            try {
                byte[] fileBytes = new byte[magic.length];
                raf = new RandomAccessFile(file, "r");
                raf.seek(offset);
                int bytesRead = raf.read(fileBytes);

                // A short read, such as a file that ends before offset plus signature length, or a
                // seek past the end where read returns -1, counts as no match.
                if (bytesRead != magic.length) {
                    accepted = false;
                } else {
                    byte[] expectedBytes = magic;
                    accepted = Arrays.equals(expectedBytes, fileBytes);
                }
            } catch (IOException e) {
                accepted = false;
            } finally {
                IoUtils.closeQuietly(raf);
            }
        }

        return accepted;
    }

    @Override
    public String toString() {
        return super.toString() + "(" + new String(this.magic, Charset.defaultCharset()) + "," + this.offset + ")";
    }
}
