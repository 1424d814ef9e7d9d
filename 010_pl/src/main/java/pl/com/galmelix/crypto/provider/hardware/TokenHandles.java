/*
 * Groups the slot ID, key handle and object handle that locate one key on a token, together with
 * the token manager that owns them. The values are boxed Longs, so null can mean not set, and each
 * of the three can be replaced through its setter after construction.
 */
package pl.com.galmelix.crypto.provider.hardware;

import pl.com.galmelix.crypto.provider.pkcs11.Pkcs11TokenManager;

public class TokenHandles {
    Long keyHandle;
    Long slotId;
    Long objectHandle;

    final Pkcs11TokenManager owner;

    /**
     * The parameter order is owner, slot, key, object, which is not the order in which the fields
     * are declared, so callers must follow this signature.
     */
    TokenHandles (Pkcs11TokenManager owner, Long slotId, Long keyHandle, Long objectHandle) {
        this.owner = owner;
        this.slotId = slotId;
        this.objectHandle = objectHandle;
        this.keyHandle = keyHandle;
    }

    public Long getKeyHandle () {
        return keyHandle;
    }

    public void setKeyHandle (Long keyHandle) {
        this.keyHandle = keyHandle;
    }

    public Long getObjectHandle () {
        return objectHandle;
    }

    public void setObjectHandle (Long objectHandle) {
        this.objectHandle = objectHandle;
    }

    public Long getSlotId () {
        return slotId;
    }

    public void setSlotId (Long slotId) {
        this.slotId = slotId;
    }
}
