/*
 * Pairs a name, a handle and a byte array with a long that is looked up lazily through
 * Pkcs11TokenManager.findPrivateKeyHandle. Whether resolveValue looks anything up depends on the
 * shared NodeHolder instances array.
 */
package pl.com.galmelix.crypto.provider.hardware.objects;

import pl.com.galmelix.crypto.provider.pkcs11.Pkcs11TokenManager;
import pl.com.galmelix.xml.NodeHolder;

public class CachedObject {
    private final String name;
    private final long handle;
    private final byte [] data;

    /**
     * -1 marks unresolved; a negative lookup result also leaves it unresolved, so the lookup
     * repeats on the next call.
     */
    private long cachedValue;

    public CachedObject(String name, long handle, byte [] data) {
        this.name = name;
        this.handle = handle;
        this.data = data;
        cachedValue = -1;
    }

    public String getName() {
        return name;
    }

    public long getHandle() {
        return handle;
    }

    public byte[] getData() {
        return data;
    }

    public long resolveValue(long session, Pkcs11TokenManager provider) throws Exception {
        NodeHolder[] holders = NodeHolder.getInstances();
        // without registered holders the cached value is returned as is
        if (holders == null) {
            return cachedValue;
        }
        // Example: with holders set, the first call passes the session and data to
        // findPrivateKeyHandle; if that returns 42, later calls return 42 without calling the
        // provider. The check and store are not synchronized.
        if (cachedValue < 0) {
            cachedValue = provider.findPrivateKeyHandle(session, data);
        }
        return cachedValue;
    }
}
