/*
 * Hashes a string to the decimal text of its String.hashCode value.
 */
package unnamed;

public class StringHashProvider implements StringHasher {

    @Override
    public String hash(String s) {
        return String.valueOf(s.hashCode());

    }
}
