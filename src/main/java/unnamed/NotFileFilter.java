/*
 * Inverts a wrapped file filter for both the File check and the directory-plus-name check.
 */
package unnamed;

import java.io.File;
import java.io.Serializable;

public class NotFileFilter extends AbstractFileFilter implements Serializable {
    private static final long serialVersionUID = 6131563330944994230L;
    private final FileFilter2 filter;

    public NotFileFilter(FileFilter2 filter) {
        // Rejecting null here lets both accept methods and toString call the wrapped filter
        // without checks.
        if (filter == null) {
            throw new IllegalArgumentException("The filter must not be null");
        } else {
            this.filter = filter;
        }
    }

    public boolean accept(File file) {
        return !this.filter.accept(file);
    }

    public String toString() {
        // Appends the wrapped filter's text in parentheses.
        return super.toString() + "(" + this.filter.toString() + ")";
    }

    public boolean accept(File dir, String name) {
        return !this.filter.accept(dir, name);
    }
}
