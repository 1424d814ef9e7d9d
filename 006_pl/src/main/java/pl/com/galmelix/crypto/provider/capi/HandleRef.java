/*
 * A JNA Windows handle type; both constructors defer to WinNT.HANDLE.
 */
package pl.com.galmelix.crypto.provider.capi;

import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.WinNT;

public class HandleRef extends WinNT.HANDLE {

	public HandleRef() {
		super();
	}
	
	public HandleRef(Pointer p){
		super(p);
	}

}
