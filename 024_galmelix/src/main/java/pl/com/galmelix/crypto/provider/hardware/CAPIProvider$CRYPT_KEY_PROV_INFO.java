package pl.com.galmelix.crypto.provider.hardware;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.Structure.FieldOrder;
import com.sun.jna.platform.win32.WinCrypt;
import com.sun.jna.win32.W32APITypeMapper;

/**
 * The CRYPT_KEY_PROV_INFO structure contains information for opening an
 * existing key container.
 */

@FieldOrder(value = {"pwszContainerName", "pwszProvName", "dwProvType", "dwFlags", "cProvParam", "rgProvParam", "dwKeySpec"})
public class CAPIProvider$CRYPT_KEY_PROV_INFO extends Structure {

	/** Null-terminated string that is the name of the key container. */
    public String pwszContainerName;
    /** Null-terminated string that is the name of the Cryptographic Service Provider (CSP). */
    public String pwszProvName;
    /** Provider type to acquire. */
    public int dwProvType;
    /** Flags values. */
    public int dwFlags;
    /** Number of elements in the rgProvParam array. */
    public int cProvParam;
    /** Array of 0 or more elements of CRYPT_KEY_PROV_PARAM structures. */
    public Pointer rgProvParam;
    /** Specification of the private key to retrieve, such as AT_EXCHANGE. */
    public int dwKeySpec;

    /**
     * Create empty {@code CRYPT_KEY_PROV_INFO}.
     */
    public CAPIProvider$CRYPT_KEY_PROV_INFO() {
        super(W32APITypeMapper.UNICODE);
    }

    /**
     * Fill data from prepared pointer.
     *
     * @param p
     */
    public CAPIProvider$CRYPT_KEY_PROV_INFO(final Pointer p) {
        super(p,Structure.ALIGN_DEFAULT,W32APITypeMapper.UNICODE);
        read();
    }

    /**
     * @return array
     */
    public WinCrypt.CRYPT_KEY_PROV_PARAM[] getKeyProvParams(){
        WinCrypt.CRYPT_KEY_PROV_PARAM[] keyProvParams =
        new WinCrypt.CRYPT_KEY_PROV_PARAM[cProvParam];
        /**
         * Create a instance of Structure for each array element.
         */
        for (int g = 0; g < keyProvParams.length ; g++){
            keyProvParams[g] = (WinCrypt.CRYPT_KEY_PROV_PARAM) Structure.newInstance(
                    WinCrypt.CRYPT_KEY_PROV_PARAM.class,
                    rgProvParam.getPointer(g* Native.POINTER_SIZE)
            );
            keyProvParams[g].read();
        }
        return keyProvParams;
    }

}
