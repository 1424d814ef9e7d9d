package pl.com.galmelix.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache of at most a given number of entries, each kept for a given time (in milliseconds) after
 * it was put; the revocation checks keep the CRLs they read in it by their address.
 */
public class TimedCache {

	private final long lifetime;
	private final Map<Object, Object[]> entries;

	public TimedCache(final int maxSize, long lifetime) {
		this.lifetime = lifetime;
		// Access order: a get moves the entry last, so the least recently used entry goes once
		// there are more than maxSize.
		this.entries = new LinkedHashMap<Object, Object[]>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<Object, Object[]> eldest) {
				return size() > maxSize;
			}
		};
	}

	public synchronized Object get(Object key) {
		Object[] entry = entries.get(key);
		if (entry == null)
			return null;
		// Age counts from put, not from the last get. With a lifetime of 60000, a get more than
		// 60000 ms after put removes the entry and misses.
		if (System.currentTimeMillis() - (Long) entry[1] > lifetime) {
			entries.remove(key);
			return null;
		}
		return entry[0];
	}

	public synchronized void put(Object key, Object value) {
		// A new put under the same key restarts its age; a null value reads like a miss.
		entries.put(key, new Object[] { value, System.currentTimeMillis() });
	}
}
