/*
 * Orders files by File.compareTo on their abstract pathnames and sorts arrays or lists in place
 * with that order, returning null input unchanged.
 */
package unnamed;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 基于抽象路径名字典顺序比较文件的比较器
 */
public class FileComparator extends AbstractFileComparator implements Serializable {

    private static final long serialVersionUID = 3260141861365313518L;

    /**
     * A shared instance with no state; SORTED_ORDER wraps this same instance.
     */
    public static final Comparator<File> NATURAL_ORDER = new FileComparator();

    public static final Comparator<File> SORTED_ORDER = new WrappedFileComparator(FileComparator.NATURAL_ORDER);

    /**
     * files为null时原样返回，不会抛出NPE
     */
    @Override
    public File[] sortFiles(File[] files) {
        if (files != null) {
            // Sorts the caller's array in place, so the returned reference is that same array.
            Arrays.sort(files, this);
        }
        return files;
    }

    /**
     * list为null时原样返回，不会抛出NPE
     */
    @Override
    public List sortList(List list) {
        if (list != null) {
            Collections.sort(list, this);
        }
        return list;
    }

    /**
     * 1. 基于抽象路径名的字典排序
     * 2. 相等返回0; 小于返回 < 0; 大于返回 > 0;
     */
    @Override
    public int compare(final File file1, final File file2) {
        // A null file throws NullPointerException, and case sensitivity follows the platform's
        // File.compareTo.
        return file1.compareTo(file2);
    }

}
