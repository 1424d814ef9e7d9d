/*
 * Decodes a SEQUENCE of an AlgorithmIdentifier, two OCTET STRINGs and an INTEGER, all required,
 * into a RevokedEntry. The order mirrors what RevokedEntry.encode writes.
 */
package pl.com.galmelix.asn1.message;

import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.INTEGER;

public class RevokedEntryCodec implements ASN1Template {
    SEQUENCE.Template schema = null;

    public RevokedEntryCodec() {
        // Element order must match RevokedEntry.encode and the casts in decode. All four are added
        // as required, so input missing any of them makes the template's decode fail.
        this.schema = new SEQUENCE.Template();
        this.schema.addElement(AlgorithmIdentifier.getTemplate());
        this.schema.addElement(OCTET_STRING.getTemplate());
        this.schema.addElement(OCTET_STRING.getTemplate());
        this.schema.addElement(INTEGER.getTemplate());
    }

    public boolean tagMatch(Tag tag) {
        return RevokedEntry.TAG.equals(tag);
    }

    public ASN1Value decode(InputStream is) throws InvalidBERException, IOException {
        return decode(RevokedEntry.TAG, is);
    }

    /**
     * Unlike the other codecs in this package, nothing here is optional and DecodeState.mode is
     * not consulted; positions 0 to 3 map straight to the constructor.
     */
    public ASN1Value decode(Tag implicitTag, InputStream is) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) this.schema.decode(implicitTag, is);
        ASN1Value ret = new RevokedEntry((AlgorithmIdentifier) seq.elementAt(0), (OCTET_STRING) seq.elementAt(1), (OCTET_STRING) seq.elementAt(2), (INTEGER) seq.elementAt(3));
        return ret;
    }
}
