/*
 * Marker type: an ASN1Value that declares no further members.
 */
package pl.com.galmelix.cache;

import org.mozilla.jss.asn1.ASN1Value;

public interface Entry extends ASN1Value {

}
