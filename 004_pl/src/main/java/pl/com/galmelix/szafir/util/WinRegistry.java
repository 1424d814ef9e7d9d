package pl.com.galmelix.szafir.util;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

/**
 * Writes keys and string values into the Windows registry (through JNA); the root key is given
 * by its handle value, e.g. 0x80000001 for HKEY_CURRENT_USER.
 */
public final class WinRegistry {

    private WinRegistry() {
    }

    public static void createKey(long hkey, String key) {
        Advapi32Util.registryCreateKey(root(hkey), key);
    }

    public static void writeStringValue(long hkey, String key, String valueName, String value) {
        Advapi32Util.registrySetStringValue(root(hkey), key, valueName, value);
    }

    private static WinReg.HKEY root(long hkey) {
        // Only the low 32 bits are kept: 0x80000001 becomes the int -2147483647, with the same
        // bits.
        return new WinReg.HKEY((int) hkey);
    }
}
