/*
 * ASN.1 value that also exposes its content as an octet string.
 */
package pl.com.galmelix.certificate;

import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.ASN1Value;

public interface Payload extends ASN1Value {

	public OCTET_STRING getValue();
}
