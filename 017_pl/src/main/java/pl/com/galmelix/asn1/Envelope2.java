/*
 * Marker type for a Document2 header, filled by PrimaryEnvelope or SecondaryEnvelope values.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.ASN1Value;

public interface Envelope2 extends ASN1Value
{
}
