/*
 * Holds one key's name, the slot number it came from, its certificate bytes and the CardProvider
 * that owns it; only the certificate can be replaced after construction.
 */
package pl.com.galmelix.crypto.provider.pkcs11;

/**
 * Container for key/cert info.
 */
public class KeyEntry
{
    final CardProvider owner;
    private String  name;
    private long    slotId;
    private byte[]  cert;

    public KeyEntry(CardProvider provider, String name, long slotId, byte[] cert) {
        this.owner  = provider;
        this.name   = name;
        this.slotId = slotId;
        this.cert   = cert;
    }

    public String getName() {
        return name;
    }

    public long getSlotId() {
        return slotId;
    }

    public byte[] getCert() {
        return cert;
    }

    public void setCert(byte[] cert) {
        this.cert = cert;
    }
}
