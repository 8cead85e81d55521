/*
 * Adapts a single FileFilter or FilenameFilter into an AbstractFileFilter that can also be
 * serialized. The constructor used decides which of the two is wrapped, and the other stays null.
 * Each accept method delegates to the wrapped filter of its own kind and otherwise defers to the
 * superclass, while toString adds the wrapped filter's text in parentheses.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.Serializable;

public class FilterWrapper extends AbstractFileFilter implements Serializable {
    private static final long serialVersionUID = -8723373124984771318L;
    private final FileFilter fileFilter;
    private final FilenameFilter filenameFilter;

    public FilterWrapper(final FileFilter fileFilter) {
        // Rejecting null keeps exactly one of the two fields non-null, which toString relies on
        // when it falls back to filenameFilter.
        if (fileFilter == null) throw new IllegalArgumentException("The FileFilter must not be null");
        this.fileFilter = fileFilter;
        this.filenameFilter = null;
    }

    public FilterWrapper(final FilenameFilter filenameFilter) {
        if (filenameFilter == null) throw new IllegalArgumentException("The FilenameFilter must not be null");
        this.filenameFilter = filenameFilter;
        this.fileFilter = null;
    }

    @Override
    public boolean accept(final File file) {
        if (fileFilter != null) return fileFilter.accept(file);
        return super.accept(file);
    }

    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder();
        buffer.append(super.toString());
        buffer.append("(");
        if (fileFilter != null) buffer.append(fileFilter.toString());
        else buffer.append(filenameFilter.toString());
        buffer.append(")");
        return buffer.toString();
    }

    @Override
    public boolean accept(final File file, final String name) {
        if (filenameFilter != null) return filenameFilter.accept(file, name);
        return super.accept(file, name);
    }
}
