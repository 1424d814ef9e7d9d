/*
 * ASN.1 value that also exposes its attributes as an OCTET_STRING.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OCTET_STRING;

public interface Labeled extends ASN1Value
{
	public OCTET_STRING getAttributes();
}
