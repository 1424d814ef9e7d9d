/*
 * Holds one cached value with its key, its insertion time in milliseconds and the ExpiringCache
 * that made it.
 */
package pl.com.galmelix.io;

import java.io.Serializable;

public class CacheEntry implements Serializable {

  public Object key;
  public Object value;
  /**
   * Set by ExpiringCache.put from System.currentTimeMillis; both expiry and eviction compare
   * against it.
   */
  public long timestamp;

  final ExpiringCache owner;
  
  private static final long serialVersionUID = -5943973600217735632L;
  
  
  public CacheEntry(ExpiringCache owner, Object key, Object value, long timestamp) {
    super();
    this.owner = owner;
    this.key = key;
    this.value = value;
    this.timestamp = timestamp;
  }

}
