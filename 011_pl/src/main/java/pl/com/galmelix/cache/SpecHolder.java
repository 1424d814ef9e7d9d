/*
 * An ASN1Value that also exposes its payload as an ANY.
 */
package pl.com.galmelix.cache;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Value;

public interface SpecHolder extends ASN1Value {
    public ANY getValue();

}
