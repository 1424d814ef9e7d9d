/*
 * Holds a token object's name, handle and data. getValue turns the data into a private-key handle
 * through the token manager.
 */
package pl.com.galmelix.crypto.provider.pkcs11;

public class TokenObject {

    public TokenObject(Pkcs11TokenManager session, String name, long handle, byte[] data) {
        this.session = session;
        this.handle = -1;
        this.cachedValue = -1;

        this.name = name;
        this.handle = handle;
        this.data = data;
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

    public void setData(byte[] data) {
        this.data = data;
    }

    public long getValue(long sessionHandle) throws Exception {
        // A negative value means unresolved. A negative lookup result is not cached, so the lookup
        // runs again on the next call. Once the value is non-negative, it is returned for every
        // later sessionHandle.
        if (cachedValue < 0)
            cachedValue = session.findPrivateKeyHandle(sessionHandle, data);
        return cachedValue;
    }

    private String name;
    private long handle;
    private byte[] data;

    private long cachedValue;

    final Pkcs11TokenManager session;
}
