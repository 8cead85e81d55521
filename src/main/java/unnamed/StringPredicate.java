/*
 * Single-method test that reports whether a string matches.
 */
package unnamed;

public interface StringPredicate {
    boolean matches2(String s);
}
