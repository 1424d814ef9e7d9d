/*
 * Holds one process-wide path string in a static field, on a type that is also a JNA by-reference
 * unsigned pointer-sized integer; the static initializer replaces a null path with an empty one.
 */
package pl.com.galmelix.crypto.provider.capi;

import com.sun.jna.Structure.ByReference;
import com.sun.jna.platform.win32.BaseTSD;

public class NativeLibPath extends BaseTSD.ULONG_PTR implements ByReference
{
    private static String path;

    public NativeLibPath()
    {
        super();
    }

    /**
     * Wraps the given value as the pointer-sized integer.
     */
    public NativeLibPath(long value)
    {
        super(value);
    }

    public static void setPath(String path)
    {
        NativeLibPath.path = path;
    }

    public static String getPath()
    {
        return path;
    }
    static {
        if (getPath() == null) {
            setPath("");
        }
    }
}
