package pl.com.galmelix.asn1.cert;

import org.mozilla.jss.asn1.ASN1Value;

/**
 * The status of one certificate in an OCSP response: good ({@link NamedIdentity}), revoked
 * ({@link TaggedOptional}) or unknown ({@link Helper}).
 */
public interface Identity extends ASN1Value {
}
