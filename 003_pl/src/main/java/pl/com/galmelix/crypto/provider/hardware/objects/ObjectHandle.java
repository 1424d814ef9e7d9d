package pl.com.galmelix.crypto.provider.hardware.objects;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.hardware.HandleSource;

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

    public long resolveHandle(long sessionId, HandleSource source) throws ProviderException, PKCS11Exception {
        if (StateFlags.isResolveEnabled() && resolvedHandle < 0) {
            resolvedHandle = source.findObjectHandle(sessionId, payload);
        }
        return resolvedHandle;
    }
}
