package pl.com.galmelix.crypto.provider.hardware.objects;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

/**
 * A custom action that takes an index and a flags value.
 */
public interface Callback {

    void apply(long index, long flags) throws PKCS11Exception;
}
