/*
 * Maps a certificate's native key-provider-information record onto a JNA structure that uses
 * wide-character strings. The structure is either built empty or read in place from a native
 * pointer, and its provider-parameter array can be expanded into WinCrypt structures.
 */
package pl.com.galmelix.crypto.provider.hardware;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.platform.win32.WinCrypt;
import com.sun.jna.win32.W32APITypeMapper;

@Structure.FieldOrder({"pwszContainerName","pwszProvName","dwProvType","dwFlags","cProvParam","rgProvParam","dwKeySpec"})
public class CAPIProvider$CRYPT_KEY_PROV_INFO extends Structure {
	public String pwszContainerName;
	public String pwszProvName;
	public int dwProvType;
	public int dwFlags;
	public int cProvParam;
	public Pointer rgProvParam;  
	public int dwKeySpec;

	public CAPIProvider$CRYPT_KEY_PROV_INFO()
	{
		super(W32APITypeMapper.UNICODE); 
	}

	public CAPIProvider$CRYPT_KEY_PROV_INFO(final Pointer pointer)
	{
		super(pointer,0,W32APITypeMapper.UNICODE);
		read();
	}

	public WinCrypt.CRYPT_KEY_PROV_PARAM[] getProvParams()
	{
		final WinCrypt.CRYPT_KEY_PROV_PARAM[] params = new WinCrypt.CRYPT_KEY_PROV_PARAM[cProvParam];
		for (int i = 0; i < params.length; i++) { 
			// rgProvParam is treated as cProvParam pointers laid out Native.POINTER_SIZE bytes
			// apart. With cProvParam 2 on a 64-bit JVM, the offsets are 0 and 8, and each pointer
			// is wrapped and read into its own structure.
			params[i] = Structure.newInstance(WinCrypt.CRYPT_KEY_PROV_PARAM.class, rgProvParam.getPointer(i * Native.POINTER_SIZE)); 
			params[i].read(); 
		}
		return params;
	}
}
