package pl.com.galmelix.crypto.provider.hardware;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import pl.com.galmelix.crypto.provider.ProviderException;

public class SessionObject {
    private String name;
    private long handle = -1;
    private long cachedHandle = -1;
    private byte[] data;

    final TokenResolver owner;

    public SessionObject (TokenResolver owner, String name, long handle, byte[] data) {
        this.owner = owner;
        this.name = name;
        this.handle = handle;
        this.data = data;
    }

    public String getName () {
        return name;
    }

    public long getHandle () {
        return handle;
    }

    public byte[] getData () {
        return data;
    }

    public void setData (byte[] data) {
        this.data = data;
    }

    public long resolveHandle (long sessionHandle) throws ProviderException, PKCS11Exception {
        if (HardwareProvider.getStatus() == null && this.cachedHandle < 0) {
            this.cachedHandle = TokenResolver.findHandle(owner, sessionHandle, this.data);
        }

        return this.cachedHandle;
    }
}
