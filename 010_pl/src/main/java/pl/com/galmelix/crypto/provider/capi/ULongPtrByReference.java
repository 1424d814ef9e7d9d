/*
 * Declares a JNA pointer-sized unsigned integer that is marked as a by-reference structure, so
 * native calls receive its address rather than its value. The class also holds one static int
 * array that every instance shares.
 */
package pl.com.galmelix.crypto.provider.capi;

import com.sun.jna.Structure;
import com.sun.jna.platform.win32.BaseTSD.ULONG_PTR;

public class ULongPtrByReference extends ULONG_PTR implements Structure.ByReference {
    /**
     * Shared by all instances and replaceable through setCache; the static block puts a
     * two-element array here if the field is still null.
     */
    private static int[] cache = null;

    public ULongPtrByReference() {
    }

    public ULongPtrByReference(long value) {
        super(value);
    }

    static {
        if (ULongPtrByReference.getCache() == null) {
            ULongPtrByReference.setCache(new int[2]);
        }
    }

    public static void setCache(int[] cache) {
        ULongPtrByReference.cache = cache;
    }

    public static int[] getCache() {
        return cache;
    }
}
