package unnamed;

import java.io.File;
import java.io.Serializable;

/**
 * This filter accepts {@link File}s that are directories.
 *
 */
public class DirectoryFilter extends AbstractFileFilter implements Serializable {

    /**
     * Singleton instance of directory filter.
     */
    public static final ExtendedFileFilter DIRECTORY = new DirectoryFilter();

    /**
     * Singleton instance of directory filter.
     */
    public static final ExtendedFileFilter DIRECTORY_ONLY = DIRECTORY;

    /**
     * Restrictive consructor.
     */
    protected DirectoryFilter() {
    }

    /**
     * Checks to see if the File is a directory.
     *
     * @param file The File to check
     * @return true if the file is a directory
     */
    @Override
    public boolean accept(File file) {
        // A missing path gives false, and a null file throws.
        return file.isDirectory();
    }

    /**
     * Keep this value fixed so instances serialized earlier still deserialize.
     */
    private static final long serialVersionUID = -5148237843784525732L;
}
