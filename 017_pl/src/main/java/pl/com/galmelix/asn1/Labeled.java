package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.vb;

public interface Labeled extends ASN1Value
{
	public vb getAttributes();
}
