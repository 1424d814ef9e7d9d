/*
 * Wraps JNA's pointer-sized unsigned integer, marked with the Structure.ByReference tag, and keeps
 * one static int array shared by every caller through a plain setter and getter.
 */
package pl.com.galmelix.crypto.provider.capi;

import com.sun.jna.Structure;
import com.sun.jna.platform.win32.BaseTSD;

public class ULongPtrByReference extends
        BaseTSD.ULONG_PTR implements Structure.ByReference {

    /**
     * Static, so one array is shared across all instances and threads; the setter replaces it
     * without copying or synchronization.
     */
    private static int[] sharedBuffer;

    public ULongPtrByReference() {
        super();
    }

    public ULongPtrByReference(long value) {
        super(value);
    }

    public static void setSharedBuffer(int[] sharedBuffer) {
        ULongPtrByReference.sharedBuffer = sharedBuffer;
    }

    public static int[] getSharedBuffer() {
        return (ULongPtrByReference.sharedBuffer);
    }

    static {
        if (getSharedBuffer() != null)
            setSharedBuffer(new int[1]);
    }

}
