/*
 * Callable that, holding the DiskCache's own lock, trims the cache by size and then by count, and
 * rebuilds the journal and zeroes operationCount when a rebuild is required.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.Callable;

class CacheTrimTask implements Callable<Void> {
	final DiskCache cache;
	CacheTrimTask(DiskCache cache) {
		super();
		this.cache = cache;
	}
	@Override
	public Void call() throws IOException {
		synchronized (cache) {
			if (cache.writer == null) {
				return null; // Closed.
			}
			cache.trimToSize();
			cache.trimToCount();
			if (cache.isRebuildRequired()) {
				cache.rebuildJournal();
				cache.operationCount = 0;
			}
			return null;
		}
	}
}
