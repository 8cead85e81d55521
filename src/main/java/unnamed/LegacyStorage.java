/*
 * Static, deprecated entry points that forward each call to one StorageEngine created when the
 * class loads; getStorage hands out that same shared instance.
 */
package unnamed;

import java.io.File;

/**
 * Wrapper for {@link StorageEngine}.
 * @see StorageEngine
 */
@Deprecated
public class LegacyStorage {
    /**
     * One engine for every caller in the process.
     */
    static final StorageEngine storage = new StorageEngine();

    @Deprecated
    public static void write(File file, Object data) {
        storage.writeFile(file, data);
    }

    public static StorageEngine getStorage() {
        return storage;
    }

    @Deprecated
    public static int getCount() {
        return storage.getCount();
    }

    @Deprecated
    public static void writeWithOptions(File file, Object data, WriteOptions options) {
        storage.writeFileWithOptions(file, data, options);
    }

    @Deprecated
    public static void writeByKey(String path, Object data) {
        storage.writeKey(path, data);
    }

    @Deprecated
    public static void writeByKeyWithOptions(String path, Object data, WriteOptions options) {
        storage.writeKeyWithOptions(path, data, options);
    }

    /**
     * Only clear is synchronized, locking on the LegacyStorage class; the other forwarders take no
     * lock here.
     */
    @Deprecated
    public synchronized static void clear() {
        storage.clear();
    }
}
