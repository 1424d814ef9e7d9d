package pl.com.galmelix.crypto.provider.capi;

import com.sun.jna.Native;
import com.sun.jna.platform.win32.Crypt32;
import com.sun.jna.platform.win32.WinCrypt;
import com.sun.jna.win32.W32APIOptions;

/**
 * The certificate-store functions of Windows' crypt32.dll that CAPIProvider calls
 * (CertOpenSystemStore, CertEnumCertificatesInStore, CertCloseStore): JNA's own mapping of them.
 */
public interface RSCrypt32 extends Crypt32 {

    /**
     * Loaded with JNA's default Windows options, which set how strings and function names are
     * mapped.
     */
    RSCrypt32 INSTANCE = Native.load("Crypt32", RSCrypt32.class, W32APIOptions.DEFAULT_OPTIONS);

    /** The next certificate of the store after the given one (null: the first). */
    WinCrypt.CERT_CONTEXT.ByReference CertEnumCertificatesInStore(WinCrypt.HCERTSTORE store, WinCrypt.CERT_CONTEXT previous);
}
