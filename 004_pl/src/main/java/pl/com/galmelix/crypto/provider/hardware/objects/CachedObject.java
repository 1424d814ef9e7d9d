package pl.com.galmelix.crypto.provider.hardware.objects;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.hardware.HardwareProvider2;
import pl.com.galmelix.xml.NodeHolder;

public class CachedObject {
    private final String name;
    private final long handle;
    private final byte [] data;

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

    public long resolveValue(long session, HardwareProvider2 provider) throws ProviderException, PKCS11Exception {
        NodeHolder[] holders = NodeHolder.getInstances();
        // without registered holders the cached value is returned as is
        if (holders == null) {
            return cachedValue;
        }
        if (cachedValue < 0) {
            cachedValue = provider.findObjectHandle(session, data);
        }
        return cachedValue;
    }
}
