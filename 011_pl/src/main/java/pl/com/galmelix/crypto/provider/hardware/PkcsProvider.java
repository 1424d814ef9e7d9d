package pl.com.galmelix.crypto.provider.hardware;

/**
 * A provider of the settings' PKCS kind: a PKCS#11 module of the PKCS kind the settings name, opened from its library's path.
 */
public class PkcsProvider extends HardwareProvider {

    public PkcsProvider(String libraryPath) {
        super(libraryPath);
    }

    /**
     * The kind name that the settings use for this class.
     */
    public static String getProviderName() {
        return "PKCS";
    }
}
