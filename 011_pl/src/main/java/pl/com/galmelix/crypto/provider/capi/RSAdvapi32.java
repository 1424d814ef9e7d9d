package pl.com.galmelix.crypto.provider.capi;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.win32.StdCallLibrary;

/**
 * The CryptoAPI key-container and hash functions of Windows' advapi32.dll that CAPIProvider
 * calls to sign a hash with a key of the system store, bound by JNA.
 */
public interface RSAdvapi32 extends StdCallLibrary {

    /**
     * Loaded when the interface is first initialised. Where advapi32 cannot be found, as off
     * Windows, that initialisation fails.
     */
    RSAdvapi32 INSTANCE = Native.load("Advapi32", RSAdvapi32.class);

    /**
     * The A suffix binds the ANSI entry point, so container and provider names go as single-byte
     * strings.
     */
    boolean CryptAcquireContextA(PointerByReference phProv, String container, String provider, int provType, int flags);

    /**
     * dataLength goes both ways: in, the size of the buffer; out, the number of bytes written.
     */
    boolean CryptGetProvParam(Pointer hProv, int param, byte[] data, IntByReference dataLength, int flags);

    boolean CryptSetProvParam(Pointer hProv, int param, Pointer data, int flags);

    boolean CryptReleaseContext(Pointer hProv, int flags);

    boolean CryptCreateHash(Pointer hProv, WinDef.DWORD algorithm, int hKey, int flags, PointerByReference phHash);

    boolean CryptSetHashParam(Pointer hHash, WinDef.DWORD param, byte[] data, int flags);

    boolean CryptSignHashA(Pointer hHash, int keySpec, String description, int flags, byte[] signature, IntByReference signatureLength);
}
