/*
 * A pointer-sized unsigned JNA value that can be passed by reference to native calls; both
 * constructors defer to ULONG_PTR. The label is static, so every instance and caller shares one
 * value.
 */
package pl.com.galmelix.crypto.provider.capi;

import com.sun.jna.Structure.ByReference;
import com.sun.jna.platform.win32.BaseTSD.ULONG_PTR;

public class CapiHandle extends ULONG_PTR implements ByReference {
    private static String label;

    public CapiHandle() {}

    public CapiHandle(long value) {
        super(value);
    }

    public static void setLabel(String label) {
        CapiHandle.label = label;
    }

    public static String getLabel() {
        return label;
    }

    static {
        if (getLabel() != null) {
            setLabel("");
        }
    }
}
