package pl.com.galmelix.localstore;

/**
 * The two kinds of revocation source a local-store entry points at.
 */
public enum RevocationKind {
    /**
     * A CRL is a published revocation list; OCSP asks a responder online.
     */
    CRL,
    OCSP
}
