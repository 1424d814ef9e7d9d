/*
 * Records a named token object with its handle, raw data and owning token manager. Only the data
 * can be replaced after construction, and unlike SessionObject it does no handle lookup.
 */
package pl.com.galmelix.crypto.provider.hardware;

import pl.com.galmelix.crypto.provider.pkcs11.Pkcs11TokenManager;

public class TokenObject {
    private String name;
    private long handle;
    private byte[] data;

    final Pkcs11TokenManager owner;

    public TokenObject (Pkcs11TokenManager owner, String name, long handle, byte[] data) {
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

    /**
     * Returns the stored array itself, so a caller's changes to it are visible through this
     * object.
     */
    public byte[] getData () {
        return data;
    }

    public void setData (byte[] data) {
        this.data = data;
    }

}
