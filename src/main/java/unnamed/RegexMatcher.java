/*
 * Tests a whole input string against a compiled regular expression; matches() needs the full
 * string to match, not a substring.
 */
package unnamed;

import java.util.regex.Pattern;

final class RegexMatcher implements StringPredicate {
    private final Pattern matches;

    public RegexMatcher(String regex) {
        this(Pattern.compile(regex));
    }

    @Override
    public boolean matches2(String input) {
        return this.matches.matcher(input).matches();
    }

    /**
     * A null pattern is rejected with IllegalArgumentException.
     */
    public RegexMatcher(Pattern pattern) {
        if (pattern == null) {
            throw new IllegalArgumentException("Null pattern");
        } else {
            this.matches = pattern;
        }
    }
}
