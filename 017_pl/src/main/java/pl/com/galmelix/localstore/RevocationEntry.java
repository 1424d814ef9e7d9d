package pl.com.galmelix.localstore;

/**
 * Common type for CRL and OCSP revocation data, so callers such as getRevocation can return either
 * one and tell them apart by getKind.
 */
public interface RevocationEntry {

	public RevocationKind getKind();

}
