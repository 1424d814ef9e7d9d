/*
 * Same shape as KeyEntry: readSlots in SmartCardKeyStore builds one per certificate, named by its
 * unique id, storing the slot and the certificate ID bytes.
 */
package pl.com.galmelix.crypto.provider.pkcs11;

public class SlotKeyEntry
{
    final CardProvider owner;
    private String  name;
    private long    slotId;
    private byte[]  cert;

    public SlotKeyEntry(CardProvider cardProvider, String name, long slotId, byte[] cert) {
        this.owner   = cardProvider;
        this.name    = name;
        this.slotId  = slotId;
        this.cert    = cert;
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
