/*
 * Holds a token object's label, numeric handle and payload, and looks up a private-key handle from
 * the payload through the token manager, caching the result. The lookup runs only while StateFlags
 * allows resolving.
 */
package pl.com.galmelix.crypto.provider.hardware.objects;

import pl.com.galmelix.crypto.provider.pkcs11.Pkcs11TokenManager;

public class ObjectHandle {

    private final String label;
    private final long handle;
    private final byte[] payload;

    // Cached result of resolveHandle; negative until resolved.
    private long resolvedHandle = -1;

    public ObjectHandle(String label, long handle, byte[] payload) {
        this.label = label;
        this.handle = handle;
        this.payload = payload;
    }

    public String getLabel() {
        return label;
    }

    public long getHandle() {
        return handle;
    }

    public byte[] getPayload() {
        return payload;
    }

    /**
     * Returns the cached value once it is non-negative. While StateFlags.isResolveEnabled() is
     * false, it returns -1 or the earlier result without calling source. A negative lookup result
     * is stored, so the next call retries. An exception from the lookup propagates and leaves the
     * cache unchanged.
     */
    public long resolveHandle(long sessionId, Pkcs11TokenManager source) throws Exception {
        if (StateFlags.isResolveEnabled() && resolvedHandle < 0) {
            resolvedHandle = source.findPrivateKeyHandle(sessionId, payload);
        }
        return resolvedHandle;
    }
}
