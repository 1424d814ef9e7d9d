package pl.com.galmelix.codec;

/**
 * Object identifiers the {@code a.message.SignedMessage} bench looks its attributes up by (in no part). The
 * certificate-extensions attribute's identifier stands only in {@code cert.builder.CertificateBuilder}'s hidden
 * table, so it stays unset, as 004's {@code asn1.ObjectIds.VALIDITY}.
 */
public final class OidConstants {

    /** The attribute holding {@code cert.extension.CertExtensions}. */
    public static final String CERT_EXTENSIONS_OID = null;

    /**
     * The class only holds constants and is never instantiated. Every lookup must allow for the
     * identifier being null.
     */
    private OidConstants() {
    }
}
