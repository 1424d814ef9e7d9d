/*
 * Wraps a JNA Windows handle so it can start empty or be built around an existing native Pointer.
 */
package pl.com.galmelix.crypto.provider.capi;

import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.WinNT;

public class HandleByReference extends WinNT.HANDLE {
    public HandleByReference () {
    }

    public HandleByReference (Pointer pointer) {
        super(pointer);
    }
}
