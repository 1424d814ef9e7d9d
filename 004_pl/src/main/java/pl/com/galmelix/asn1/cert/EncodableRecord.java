package pl.com.galmelix.asn1.cert;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OCTET_STRING;

/** An OCSP response body that can be carried as the octets of the response bytes. */
public interface EncodableRecord extends ASN1Value {

    /**
     * The octets that the response bytes carry for this body.
     */
    OCTET_STRING getPayload();
}
