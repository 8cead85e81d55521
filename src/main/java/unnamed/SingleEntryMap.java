/*
 * A concurrent map from Integer keys to TcpManager that starts with one new TcpManager under key
 * 1.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

final class SingleEntryMap extends ConcurrentHashMap<Integer, TcpManager> {
	private static final long serialVersionUID = 1L;

	SingleEntryMap(int initialCapacity) {
		super(initialCapacity);
		put(1, new TcpManager());
	}
}
