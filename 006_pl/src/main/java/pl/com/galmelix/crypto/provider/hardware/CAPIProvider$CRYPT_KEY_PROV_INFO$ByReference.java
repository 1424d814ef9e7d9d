/*
 * Lets the key provider info structure be passed by pointer, either wrapping existing native
 * memory or allocating fresh memory.
 */
package pl.com.galmelix.crypto.provider.hardware;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

public class CAPIProvider$CRYPT_KEY_PROV_INFO$ByReference extends CAPIProvider$CRYPT_KEY_PROV_INFO implements Structure.ByReference {

    public CAPIProvider$CRYPT_KEY_PROV_INFO$ByReference(Pointer p) {
        super(p);
    }

    public CAPIProvider$CRYPT_KEY_PROV_INFO$ByReference() {
        super();
    }
}
