package pl.com.galmelix.asn1.cert;

import org.mozilla.jss.asn1.ASN1Value;

/**
 * The responder of an OCSP response: by name ({@link DetailsElement}) or by the hash of its key
 * ({@link AlternativeElement}).
 */
public interface VersionRecord extends ASN1Value {
}
