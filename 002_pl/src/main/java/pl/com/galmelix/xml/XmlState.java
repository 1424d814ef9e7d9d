package pl.com.galmelix.xml;

/**
 * The obfuscator's switch that 002's enveloped {@code xml.dsig.sign.enveloped.EnvelopedSigner} reads
 * ({@code isEnabled}; unset, a signed file leaves the signer on its other path) and sets
 * ({@code setEnabled}). It starts set: the ordinary path.
 */
public class XmlState {

    /**
     * It is static and unsynchronized, so setEnabled changes the path for every signer in the JVM.
     */
    private static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
