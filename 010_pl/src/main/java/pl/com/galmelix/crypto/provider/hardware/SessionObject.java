/*
 * Holds a named object found through a token session: its handle, its raw data and the token
 * manager that owns it. resolveHandle passes the stored data to the owner to find a private key
 * handle, then keeps the result in cachedHandle. A cachedHandle of -1 means no lookup has been
 * done yet.
 */
package pl.com.galmelix.crypto.provider.hardware;


import pl.com.galmelix.crypto.provider.pkcs11.Pkcs11TokenManager;

public class SessionObject {
    private String name;
    private long handle = -1;
    private long cachedHandle = -1;
    private byte[] data;

    final Pkcs11TokenManager owner;

    public SessionObject (Pkcs11TokenManager owner, String name, long handle, byte[] data) {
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

    /**
     * The lookup runs only while the provider status is null and nothing is cached yet. In every
     * other case the cached value is returned, and it may still be -1.
     */
    public long resolveHandle (long sessionHandle) throws Exception {
        if (HardwareProvider.getStatus() == null && this.cachedHandle < 0) {
            this.cachedHandle = owner.findPrivateKeyHandle(sessionHandle, this.data);
        }

        return this.cachedHandle;
    }
}
