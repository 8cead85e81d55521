/*
 * Adds entries through the inherited writeEntry and always passes false as its last argument. The
 * constructor applies DEFAULT_FLAGS through setFlags after the base constructor has run.
 */
package unnamed;

import java.io.IOException;

public class ArchiveEntryWriter extends EntryWriterBase {

    /**
     * 默认标记值
     */
    public static final int DEFAULT_FLAGS = 0x0201;

    public ArchiveEntryWriter(){
        super();
        setFlags(DEFAULT_FLAGS);
    }

    public void addEntryWithIndex(String jarArchivePath, String jarEntryName, String fileSuffixes, int fileIndex)
            throws IOException {
        // Suffix "img" with index 3 gives the path "img/3".
        String filePath = fileSuffixes + "/" + fileIndex;
        writeEntry(jarArchivePath, jarEntryName, filePath, false);

    }
    public void addEntry(String jarArchivePath, String jarEntryName, String fileSuffixes)
            throws IOException {
        writeEntry(jarArchivePath, jarEntryName, fileSuffixes, false);
    }

}
