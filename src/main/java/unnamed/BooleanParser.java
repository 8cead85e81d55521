/*
 * True only for exactly "1" or "true"; null, "TRUE" and any other text give false.
 */
package unnamed;

public class BooleanParser {
    public static boolean parseFlag(String flag) {
        return "1".equals(flag) || "true".equals(flag);
    }
}
