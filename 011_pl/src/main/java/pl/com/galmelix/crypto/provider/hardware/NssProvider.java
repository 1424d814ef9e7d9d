package pl.com.galmelix.crypto.provider.hardware;

/**
 * A provider of the settings' NSS kind: the NSS software token (softokn) loaded as a PKCS#11 module, opened from its library's path.
 */
public class NssProvider extends HardwareProvider {

    public NssProvider(String libraryPath) {
        super(libraryPath);
    }

    /**
     * The kind name that the settings use for this class.
     */
    public static String getProviderName() {
        return "NSS";
    }
}
