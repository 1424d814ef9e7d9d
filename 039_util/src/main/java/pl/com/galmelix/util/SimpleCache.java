package pl.com.galmelix.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps at most maxSize values, each for timeout milliseconds (none when timeout is not positive).
 * A value past its time is dropped when it is asked for; when a put goes past maxSize, the values past
 * their time go, and then the oldest one if there are still too many.
 */
public class SimpleCache {

    private final Map<Object, Object[]> entries = new HashMap<Object, Object[]>();
    private int maxSize;
    private long timeout;

    public SimpleCache(int maxSize, long timeout) {
        this.maxSize = maxSize;
        this.timeout = timeout;
    }

    public synchronized Object get(Object key) {
        Object[] entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        if (expired(entry)) {
            entries.remove(key);
            return null;
        }
        return entry[1];
    }

    public synchronized void put(Object key, Object value) {
        entries.put(key, new Object[] { System.currentTimeMillis(), value });
        trim();
    }

    public synchronized void clear() {
        entries.clear();
    }

    public int getMaxSize() {
        return maxSize;
    }

    public synchronized void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        trim();
    }

    public long getTimeout() {
        return timeout;
    }

    public synchronized void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    private boolean expired(Object[] entry) {
        return timeout > 0 && (Long) entry[0] + timeout <= System.currentTimeMillis();
    }

    private void trim() {
        if (entries.size() <= maxSize) {
            return;
        }
        entries.values().removeIf(this::expired);
        while (entries.size() > maxSize) {
            Object oldest = null;
            long oldestTime = Long.MAX_VALUE;
            for (Iterator<Map.Entry<Object, Object[]>> i = entries.entrySet().iterator(); i.hasNext();) {
                Map.Entry<Object, Object[]> e = i.next();
                if ((Long) e.getValue()[0] < oldestTime) {
                    oldestTime = (Long) e.getValue()[0];
                    oldest = e.getKey();
                }
            }
            entries.remove(oldest);
        }
    }
}
