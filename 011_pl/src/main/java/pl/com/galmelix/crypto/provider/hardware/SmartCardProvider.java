package pl.com.galmelix.crypto.provider.hardware;

/**
 * A provider of the settings' SMARTCARD kind: a remote (cloud) signing service's PKCS#11 module: the provider manager's isCloudSigner tells its keys by this class, opened from its library's path.
 */
public class SmartCardProvider extends HardwareProvider {

    /**
     * Opened like any other module; only its class marks its keys as cloud-held.
     */
    public SmartCardProvider(String libraryPath) {
        super(libraryPath);
    }

    public static String getProviderName() {
        return "SMARTCARD";
    }
}
