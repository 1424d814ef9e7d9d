/*
 * Bundles a cache key, its value and a long timestamp with a fixed reference to an owning
 * ExpiringCache; key, value and timestamp are public and can be reassigned after construction.
 */
package pl.com.galmelix.cache;

import java.io.Serializable;

class CacheEntry implements Serializable
{
  private static final long serialVersionUID = -5943973600217735632L;
  public Object key = null;
  public Object value = null;
  public long timestamp = 0;
  final ExpiringCache owner;

  public CacheEntry(final ExpiringCache owner, final Object key, final Object value, final long timestamp)
  {
    this.owner = owner;
    this.key = key;
    this.value = value;
    this. timestamp = timestamp;
  }
}
