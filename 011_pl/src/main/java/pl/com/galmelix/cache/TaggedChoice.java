/*
 * Common type for TagZeroItem and TagTwoItem; it adds nothing to ASN1Value.
 */
package pl.com.galmelix.cache;

import org.mozilla.jss.asn1.ASN1Value;

public interface TaggedChoice extends ASN1Value {

}
