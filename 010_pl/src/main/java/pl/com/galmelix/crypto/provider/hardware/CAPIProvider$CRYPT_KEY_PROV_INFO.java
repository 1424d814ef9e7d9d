/*
 * Maps the native key provider info record for JNA. String fields are wide strings because of the
 * UNICODE type mapper. The pointer constructor reads native memory at once, so the fields and
 * getProvParams are usable right after construction.
 */
package pl.com.galmelix.crypto.provider.hardware;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.platform.win32.WinCrypt;
import com.sun.jna.win32.W32APITypeMapper;

/**
 * JNA lays memory out in exactly this order, so it must match the native record; moving one name
 * shifts every field after it.
 */
@Structure.FieldOrder({ "pwszContainerName", "pwszProvName", "dwProvType", "dwFlags", "cProvParam", "rgProvParam", "dwKeySpec" })
public class CAPIProvider$CRYPT_KEY_PROV_INFO extends Structure
{
    public CAPIProvider$CRYPT_KEY_PROV_INFO() {
        super(W32APITypeMapper.UNICODE);
    }
    
    public CAPIProvider$CRYPT_KEY_PROV_INFO(final Pointer pointer) {
        super(pointer, 0, W32APITypeMapper.UNICODE);
        this.read();
    }
    
    public WinCrypt.CRYPT_KEY_PROV_PARAM[] getProvParams() {
            WinCrypt.CRYPT_KEY_PROV_PARAM[] ret = new WinCrypt.CRYPT_KEY_PROV_PARAM[cProvParam];
            for (int i = 0; i < ret.length; i++) {
                    // Reads the pointer stored in slot i of rgProvParam and maps a structure at
                    // that address, e.g. offsets 0 and 8 for two entries on a 64-bit JVM; with
                    // cProvParam zero an empty array comes back.
                    ret[i] = Structure.newInstance(WinCrypt.CRYPT_KEY_PROV_PARAM.class, 
                                                                    rgProvParam.getPointer(i * Native.POINTER_SIZE));
                    ret[i].read();
            }
            return ret;
    }
    
    public String pwszContainerName;
    public String pwszProvName;
    public int dwProvType;
    public int dwFlags;
    public int cProvParam;
    public Pointer rgProvParam;
    public int dwKeySpec;
}
