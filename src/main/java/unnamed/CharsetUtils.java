package unnamed;

import java.nio.charset.Charset;

public class CharsetUtils {
    /**
     * Get a Charset for the given encoding name,
     * with default as a fallback
     */
    public static Charset charsetOrDefault(String name) {
        return name == null ? Charset.defaultCharset() : Charset.forName(name);
    }

    /**
     * Get a Charset for the given encoding name,
     * with a different encoding as a fallback
     */
    public static Charset charsetOrFallback(String name, String fallback) {
        // Only a null name uses the fallback. An unknown name throws from Charset.forName instead
        // of falling back.
        return name == null ? Charset.forName(fallback) : Charset.forName(name);
    }
}
