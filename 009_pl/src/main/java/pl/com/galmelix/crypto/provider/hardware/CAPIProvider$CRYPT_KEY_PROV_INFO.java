/*
 * Maps the native CRYPT_KEY_PROV_INFO layout for JNA, in the field order the annotation fixes.
 * Strings are mapped as wide characters through the Unicode type mapper. The pointer constructor
 * overlays an existing native buffer and reads it at once, and getProvParams then follows
 * rgProvParam to cProvParam parameter structures.
 */
package pl.com.galmelix.crypto.provider.hardware;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.Structure.FieldOrder;
import com.sun.jna.platform.win32.WinCrypt.CRYPT_KEY_PROV_PARAM;
import com.sun.jna.win32.W32APITypeMapper;

// JNA mapping of the native CRYPT_KEY_PROV_INFO structure.
@FieldOrder({"pwszContainerName","pwszProvName", "dwProvType", "dwFlags", "cProvParam", "rgProvParam", "dwKeySpec"})
public class CAPIProvider$CRYPT_KEY_PROV_INFO extends Structure {
	public String pwszContainerName;
	public String pwszProvName;
	public int dwProvType;
	public int dwFlags;
	public int cProvParam;
	
	public Pointer rgProvParam;

	public int dwKeySpec;

	public CAPIProvider$CRYPT_KEY_PROV_INFO() {
		super(W32APITypeMapper.UNICODE);
	}
	public CAPIProvider$CRYPT_KEY_PROV_INFO(Pointer p) {
		super(p, 0, W32APITypeMapper.UNICODE);
		read();
	}

	// Treats rgProvParam as an array of cProvParam pointers, stepping POINTER_SIZE bytes per
	// entry, and reads each structure pointed to. A cProvParam of 0 gives an empty array without
	// touching rgProvParam.
	public CRYPT_KEY_PROV_PARAM [] getProvParams(){
		CRYPT_KEY_PROV_PARAM[] ret = new CRYPT_KEY_PROV_PARAM[cProvParam];
		for(int i = 0; i < ret.length; i++){
			ret[i] = (CRYPT_KEY_PROV_PARAM) Structure.newInstance(
					CRYPT_KEY_PROV_PARAM.class, rgProvParam.getPointer(
							i * Native.POINTER_SIZE));
			ret[i].read();
		}
		return ret;
	}
}
