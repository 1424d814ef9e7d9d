/*
 * A pointer-sized unsigned value that JNA passes by reference to native calls, with a static int
 * array shared through a getter and setter.
 */
package pl.com.galmelix.crypto.provider.capi;

import com.sun.jna.Structure;
import com.sun.jna.platform.win32.BaseTSD;

public class UlongRef extends BaseTSD.ULONG_PTR implements Structure.ByReference {
	private static int[] buffer;

	static{
		if (UlongRef.getBuffer() != null){
			UlongRef.setBuffer(new int[2]);
		}
	}
	
	public UlongRef() {
		super();
	}
	
	public UlongRef(long l) {
		super(l);
	}

	public static void setBuffer(int[] arr) {
		buffer = arr;
	}

	public static int[] getBuffer() {
		return buffer;
	}
}
