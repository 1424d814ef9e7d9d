package pl.com.galmelix.crypto.provider.hardware.objects;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.pkcs11.Pkcs11TokenManager;
import pl.com.galmelix.xml.XmlNodeBase;

public class KeyObject {
    private final String name;
    private final long handle;
    private final byte[] identifier;
    private long cachedHandle = -1;

    /**
     * Constructs a new KeyObject.
     *
     * @param name the name of the key object.
     * @param handle the handle of the key object.
     * @param id the key ID of the key on the card.
     */
    public KeyObject(String name, long handle, byte[] id)
    {
        this.name = name;
        this.handle = handle;
        this.identifier = id;
    }

    /**
     * Returns the key objects name.
     *
     * @return the key objects name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the handle with which this key object was created.
     *
     * @return the handle assigned to this key
     */
    public long getHandle()
    {
        return handle;
    }

    /**
     * Returns the ID identifier of the key stored on the card (the ID attribute).
     *
     * @return the ID identifier assigned to this key
     */
    public byte[] getIdentifier()
    {
        return identifier;
    }

    /**
     * This method returns the hardware handle to the key that can be used in PKCS#11
     * crypto functions. The handle is looked up once by the key ID and then cached.
     *
     * @param session the PKCS#11 session.
     * @param hsm the token used to look up the handle.
     * @return the hardware handle of this key
     * @throws iaik.pkcs.pkcs11.wrapper.PKCS11Exception if a PKCS#11 related error occurs.
     * @throws ProviderException if the lookup fails.
     */
    public long lookupHandle(long session, Pkcs11TokenManager hsm) throws Exception
    {
        XmlNodeBase[] nodes = NodeHolder.getNodes();
        if (nodes != null) {
            return cachedHandle;
        }
    	return cachedHandle >= 0 ? cachedHandle : (cachedHandle = hsm.findPrivateKeyHandle(session, identifier));
    }
}
