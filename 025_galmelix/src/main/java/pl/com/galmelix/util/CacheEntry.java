package pl.com.galmelix.util;

import java.io.Serializable;

/**
 * Element cache
 * 
 * 
 */
class CacheEntry implements Serializable {
    public Object key = null;
    
    public Object value = null;
    
    /**
     * Czas umieszczenia obiektu w cache wyra¿ony w ms
     */
    public long timestamp = 0;
    
    /** Identyfikator wersji do serializacji */
    private static final long serialVersionUID =
        -5943973600217735632L;
    
    final SimpleCache owner;
    
    public CacheEntry(SimpleCache owner, Object key, Object value,
        long timestamp) {
        super();
        this.owner = owner;
        this.key = key;
        this.value = value;
        this.timestamp = timestamp;
    }
}
