/*
 * Accepts files whose names match any pattern in a set of wildcards, using WildcardMatcher with a
 * chosen case sensitivity. Each constructor throws IllegalArgumentException when given a null
 * pattern source, stores its own array of patterns, and treats a null case setting as
 * case-sensitive. Both accept methods test the patterns in order and stop at the first match, so
 * an empty pattern set accepts nothing.
 */
package unnamed;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class WildcardFileFilter2 extends AbstractFileFilter implements Serializable {

    private static final long serialVersionUID = -7426486598995782105L;

    /** The wildcards to match, not null. */
    private final String[] patterns;

    private final IOCase caseSensitivity;

    public WildcardFileFilter2(final String wildcard) {
        this(wildcard, IOCase.SENSITIVE);
    }

    /**
     * Construct a new name file filter matching a single wildcard
     * with case-sensitivity.
     *
     * @param wildcard  the wildcard pattern, not null
     * @param caseSensitivity  how to handle case sensitivity, null means case-sensitive
     */
    public WildcardFileFilter2(final String wildcard, final IOCase caseSensitivity) {
        if (wildcard == null) {
            throw new IllegalArgumentException("The wildcard must not be null");
        }
        this.patterns = new String[] { wildcard };
        this.caseSensitivity = caseSensitivity == null ? IOCase.SENSITIVE : caseSensitivity;
    }

    public WildcardFileFilter2(final String[] wildcards) {
        this(wildcards, IOCase.SENSITIVE);
    }

    public WildcardFileFilter2(final String[] wildcards, final IOCase caseSensitivity) {
        if (wildcards == null) {
            throw new IllegalArgumentException("The wildcard array must not be null");
        }
        this.patterns = new String[wildcards.length];
        // Copies the array, so later changes to the caller's array do not alter the filter; null
        // elements are copied as they are.
        System.arraycopy(wildcards, 0, patterns, 0, wildcards.length);
        this.caseSensitivity = caseSensitivity == null ? IOCase.SENSITIVE : caseSensitivity;
    }

    public WildcardFileFilter2(final List<String> wildcards) {
        this(wildcards, IOCase.SENSITIVE);
    }

    public WildcardFileFilter2(final List<String> wildcards, final IOCase caseSensitivity) {
        if (wildcards == null) {
            throw new IllegalArgumentException("The wildcard list must not be null");
        }
        // The list goes into a new array; its elements are not checked for null.
        this.patterns = wildcards.toArray(new String[wildcards.size()]);
        this.caseSensitivity = caseSensitivity == null ? IOCase.SENSITIVE : caseSensitivity;
    }

    @Override
    public boolean accept(final File file) {
        // Only the last path component is matched, so a file at dir/report.txt is accepted by the
        // pattern *.txt.
        final String name = file.getName();
        for (final String pattern : this.patterns) {
            if (WildcardMatcher.wildcardMatch(name, pattern, this.caseSensitivity)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean accept(final File dir, final String name) {
        // The directory argument is ignored; only the given name is matched.
        for (final String pattern : this.patterns) {
            if (WildcardMatcher.wildcardMatch(name, pattern, this.caseSensitivity)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Builds the superclass text followed by the patterns in parentheses, for example
        // (*.txt,*.log).
        final StringBuilder buffer = new StringBuilder();
        buffer.append(super.toString());
        buffer.append("(");
        if (patterns != null) {
            for (int i = 0; i < patterns.length; i++) {
                if (i > 0) {
                    buffer.append(",");
                }
                buffer.append(patterns[i]);
            }
        }
        buffer.append(")");
        return buffer.toString();
    }
}
