package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;

/**
 * DER helpers of the certificate and CRL classes. Written so far with the members the built
 * callers use: decoding with a template and encoding a value.
 */
public class CertificateUtils {

    /** Decodes DER bytes with the given template. */
    public static ASN1Value decode(ASN1Template template, byte[] data) throws InvalidBERException {
        // Throws InvalidBERException when the bytes do not fit the template; callers cast the
        // result to the template's value type.
        return ASN1Util.decode(template, data);
    }

    /** The DER encoding of the value. */
    public static byte[] encode(ASN1Value value) {
        return ASN1Util.encode(value);
    }
}
