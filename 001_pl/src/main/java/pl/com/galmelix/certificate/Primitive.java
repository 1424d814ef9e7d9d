package pl.com.galmelix.certificate;

import org.mozilla.jss.asn1.ASN1Value;

/**
 * An ASN.1 value type of this package; it adds no members.
 */
public interface Primitive extends ASN1Value {
}
