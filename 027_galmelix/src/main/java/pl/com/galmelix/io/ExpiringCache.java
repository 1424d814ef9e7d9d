/*
 * Keeps key-value pairs in a key-sorted TreeMap of CacheEntry wrappers stamped with their
 * insertion time. put adds or replaces an entry and calls evict once the size goes over maxSize,
 * while get drops an entry it finds expired. Expiry only runs inside get and evict, so size and
 * keys may still count stale entries.
 */
package pl.com.galmelix.io;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import pl.com.galmelix.util.ParameterValidator;

/**
 * Cache with optional timeout and size limit, evicting the oldest entry when full.
 */
public class ExpiringCache implements Serializable {

  /**
   * Keys need a mutually comparable natural ordering because the TreeMap has no comparator; that
   * key order also decides which of two equally old entries evict drops.
   */
  private Map<Object, CacheEntry> entries = new TreeMap<Object, CacheEntry>();
  /**
   * Milliseconds; zero or less means entries never expire.
   */
  private long timeToLive = -1;
  private int maxSize = -1;

  private static final long serialVersionUID = -2225101435025197722L;

  
  /**
   * Passed to ParameterValidator: index 0 with the key check, 1 with the value check, 2 with the
   * size range check.
   */
  private static final String[] messages = {
    protect("")
    ,
    protect("")
    ,
    protect("")
  };


  public ExpiringCache(int maxSize) {
    this(maxSize, -1);
  }

  public ExpiringCache(int maxSize, long timeToLive) {
    super();
    ParameterValidator.assertRange(messages[2], maxSize, 1, Integer.MAX_VALUE);
    this.maxSize = maxSize;
    this.timeToLive = timeToLive;
  }

  public synchronized void put(Object key, Object value) {
    ParameterValidator.assertNotNull(messages[0], key);
    ParameterValidator.assertNotNull(messages[1], value);
    // Putting an existing key replaces its entry and resets its timestamp, so the size grows by at
    // most one per call and evict has at most one entry to drop.
    entries.put(key, new CacheEntry(this, key, value, System.currentTimeMillis()));
    if (entries.size() > maxSize) evict();
  }
  
  public Object get(Object key) {
    CacheEntry result = entries.get(key);
    if (result != null) {
      if (timeToLive > 0) {
        // An entry expires once exactly timeToLive ms have passed: put at 1000 with timeToLive 500
        // is gone from 1500 on.
        if (result.timestamp + timeToLive <= System.currentTimeMillis()) {
          entries.remove(result.key);
          result = null;
        }
      }
      return result != null ? result.value : null;
    }
    return null;
  }

  public Object remove(Object key) {
    CacheEntry removed = entries.remove(key);
    if (removed == null) return null;
    return removed.value;
  }

  public int size() {
    return entries.size();
  }

  public void clear() {
    entries.clear();
  }

  /**
   * Returns a sorted copy, so callers can iterate it while the cache changes.
   */
  public Set<Object> keys() {
    return new TreeSet<Object>(entries.keySet());
  }

  /**
   * Removes expired items and, if the cache is still too big, the oldest one.
   */
  private void evict() {
    // check if there are expired items
    long oldest = 0;
    Object oldestKey = null;
    // Collects keys of expired entries, removed after the loop because removing from the map while
    // iterating its values would throw ConcurrentModificationException.
    ArrayList<Object> fresh = new ArrayList<Object>(); 
    for (CacheEntry entry : entries.values()) {
      if (timeToLive > 0) {
        if (entry.timestamp + timeToLive < System.currentTimeMillis()) {
          fresh.add(entry.key);
          continue;
        }
      }
      // oldest of 0 marks that no live entry has been seen yet, relying on currentTimeMillis
      // timestamps being positive; the strict comparison keeps the first of equally old entries in
      // key order.
      if (oldest > 0) {
        if (entry.timestamp < oldest) {
          oldest = entry.timestamp;
          oldestKey = entry.key;
        }
        continue;
      }

      // first entry
      oldest = entry.timestamp;
      oldestKey = entry.key;
    }
    
    // remove expired entries from cache
    for (int i=0; i<fresh.size(); i++) {
      entries.remove(fresh.get(i));
    }
    
    // evict the oldest entry
    if (entries.size() <= maxSize) return;
    entries.remove(oldestKey);
  }
  
  
  /**
   * XORs every char with a rotating five-value mask and returns the interned string.
   */
  private static String protect(final String orig) {
    final char[] value = orig.toCharArray();

    for (int i = 0; i < value.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 48;
          break;
        case 1:
          mask = 89;
          break;
        case 2:
          mask = 10;
          break;
        case 3:
          mask = 9;
          break;
        default:
          mask = 116;
          break;
      }
      value[i] = (char) (value[i] ^ mask);
    }

    return new String(value).intern();
  }

}
