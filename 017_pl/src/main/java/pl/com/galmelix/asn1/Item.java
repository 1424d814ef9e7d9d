/*
 * Marker type for values that can fill a Record's key slot.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.ASN1Value;

public interface Item extends ASN1Value {
};
