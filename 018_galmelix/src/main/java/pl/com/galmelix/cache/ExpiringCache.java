/*
 * Keeps up to maxSize key/value pairs in a TreeMap, each stamped with its insertion time in
 * milliseconds, and can drop pairs older than timeToLive. put stores the pair and, once the map
 * grows past maxSize, runs evictExpired, which removes every expired pair and then, if the map is
 * still too large, the oldest remaining one. get removes an expired pair when it is looked up. A
 * timeToLive of zero or less turns expiry off.
 */
package pl.com.galmelix.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import pl.com.galmelix.io.CacheEntry;
import pl.com.galmelix.util.ParameterValidator;

public class ExpiringCache implements Serializable
{
  private static final long serialVersionUID = -2225101435025197722L;
  /**
   * A TreeMap without a comparator, so keys must be mutually Comparable or put throws
   * ClassCastException.
   */
  private Map<Object, CacheEntry> entries = new TreeMap<Object, CacheEntry>();
  private long timeToLive = -1;
  private int maxSize = -1;

  public ExpiringCache(final int maxSize)
  {
    this(maxSize, -1);
  }

  public ExpiringCache(final int maxSize, final long timeToLive)
  {
    ParameterValidator.assertRange(messages[2], maxSize, 1, Integer.MAX_VALUE);

    this.maxSize = maxSize;
    this.timeToLive = timeToLive;
  }

  public synchronized void put(final Object key, final Object value)
  {
    ParameterValidator.assertNotNull(messages[0], key);
    ParameterValidator.assertNotNull(messages[1], value);

    entries.put(key, new CacheEntry(null, key, value, System.currentTimeMillis()));
    if (entries.size() > maxSize)
    {
      evictExpired();
    }
  }

  public Object get(final Object key)
  {
    Object result = null;
    final CacheEntry entry = entries.get(key);
    if (entry != null)
    {
      // An entry stored at 5000 with timeToLive 1000 is returned up to 5999 and removed from 6000
      // on, when this method returns null.
      if (timeToLive <= 0 || (entry.timestamp + timeToLive) > System.currentTimeMillis())
      {
        result = entry.value;
      }
      else
      {
        entries.remove(entry.key);
      }
    }
    return result;
  }

  public Object remove(final Object key)
  {
    Object result = null;
    final CacheEntry entry = entries.remove(key);
    if (entry != null)
      result = entry.value;
    return result;
  }

  public int size()
  {
    return entries.size();
  }

  public void clear()
  {
    entries.clear();
  }

  public Set<Object> keys()
  {
    // Returns a sorted copy, so changing the set does not touch the cache.
    return new TreeSet<Object>(entries.keySet());
  }

  private void evictExpired()
  {
    long oldestTime = 0;
    Object oldestKey = null;
    // Expired keys are collected first and removed after the loop, because removing from the map
    // while iterating its values would invalidate the iterator.
    final List<Object> keysToRemove = new ArrayList<Object>();
    Iterator<CacheEntry> iter = entries.values().iterator();
    while (iter.hasNext())
    {
      final CacheEntry atom = iter.next();
      if (timeToLive > 0 && (atom.timestamp + timeToLive) < System.currentTimeMillis())
      {
        keysToRemove.add(atom.key);
      }
      else if (oldestTime <= 0 || atom.timestamp < oldestTime)
      {
        oldestTime = atom.timestamp;
        oldestKey = atom.key;
      }
    }
    for (int i = 0; i < keysToRemove.size(); i++)
    {
      entries.remove(keysToRemove.get(i));
    }
    // At most one unexpired entry goes per call; put adds one entry at a time, so this brings the
    // size back to maxSize.
    if (entries.size() > maxSize)
    {
      entries.remove(oldestKey);
    }
  }

  private static final String[] messages =
    {
      decode(""),
      decode(""),
      decode("")
    };

  // Reverses the XOR masking of the string literals.
  private static String decode(final String text)
  {
    final char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      final int mask;
      switch (i % 5)
      {
        case 0:
          mask = 51;
          break;
        case 1:
          mask = 102;
          break;
        case 2:
          mask = 119;
          break;
        case 3:
          mask = 107;
          break;
        default:
          mask = 30;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }
}
