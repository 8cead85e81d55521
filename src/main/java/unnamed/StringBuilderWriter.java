package unnamed;

import java.io.Serializable;
import java.io.Writer;

/**
 * A Writer that appends into a StringBuilder with no locking, so one instance must not be shared
 * across threads without outside synchronization. Because close and flush do nothing, writes after
 * close still land in the builder.
 */
public class StringBuilderWriter extends Writer implements Serializable {
    private static final long serialVersionUID = -146927496096066153L;

    /** The builder to use as a backend, not null */
    private final StringBuilder builder;

    /**
     * Constructs a new instance with a default capacity.
     */
    public StringBuilderWriter() {
        this.builder = new StringBuilder();
    }

    /**
     * Constructs a new instance with the specified capacity.
     *
     * @param capacity The initial capacity of the underlying character buffer
     */
    public StringBuilderWriter(final int capacity) {
        this.builder = new StringBuilder(capacity);
    }

    /**
     * Constructs a new instance that uses the given {@link StringBuilder} as a backend.
     * If the builder is null then a new StringBuilder will be constructed.
     *
     * @param builder The String builder to use as a backend. If null then a new StringBuilder will be created for use by this Writer.
     */
    public StringBuilderWriter(final StringBuilder builder) {
        // A given builder is used directly, so the caller sees every write in it.
        this.builder = builder != null ? builder : new StringBuilder();
    }

    /**
     * This is not synchronized for the performance of the StringBuilder.
     *
     * @param value The characters to write
     * @param offset The index of the first character to write
     * @param count The number of characters to write
     */
    @Override
    public void write(final char[] value, final int offset, final int count) {
        // A null array writes nothing and does not throw. Bad offset or count values are rejected
        // by StringBuilder.append.
        if (value != null) {
            this.builder.append(value, offset, count);
        }
    }

    /**
     * This is not synchronized for the performance of the StringBuilder.
     *
     * @param value The string to append to this writer.
     */
    @Override
    public void write(final String value) {
        // A null string is skipped, unlike append(CharSequence).
        if (value != null) {
            this.builder.append(value);
        }
    }

    /**
     * Flushes the stream but this implementation ignores this
     * request. Using close() on this object has no effect.
     */
    @Override
    public void flush() {
    }

    /**
     * Append the character to the builder.
     *
     * @param value The character to append to the builder.
     * @return This instance
     */
    @Override
    public Writer append(final char value) {
        this.builder.append(value);
        return this;
    }

    /**
     * Append the character sequence to the builder.
     *
     * @param value The character sequence to append to the builder.
     * @return This instance
     */
    @Override
    public Writer append(final CharSequence value) {
        // A null sequence is not skipped: StringBuilder appends the text "null".
        this.builder.append(value);
        return this;
    }

    /**
     * Append a portion of the character sequence to the builder.
     *
     * @param value The character sequence to append to the builder.
     * @param start The index of the first character in the sequence to append.
     * @param end The index of the character after the last character to append.
     * @return This instance
     */
    @Override
    public Writer append(final CharSequence value, final int start, final int end) {
        // The end index is exclusive: start 1 and end 3 on "abcd" append "bc".
        this.builder.append(value, start, end);
        return this;
    }

    /**
     * This returns the live builder, not a copy, so edits through it change this writer's output.
     */
    public StringBuilder getBuilder() {
        return this.builder;
    }

    /**
     * Does nothing - this method has no effect.
     */
    @Override
    public void close() {}

    /**
     * Return the underlying builder a String. This is not synchronized.
     *
     * @return A String representation of the builder
     */
    @Override
    public String toString() {
        // A new String is built on every call.
        return this.builder.toString();
    }
}
