/*
 * Decodes a SEQUENCE holding a VersionedRecord, an AlgorithmIdentifier, a BIT STRING and an
 * optional explicit [0] SEQUENCE OF Certificate into an ExtendedRecord. The first three are
 * required and go to the constructor; the certificate list is attached only when present.
 */
package pl.com.galmelix.asn1.message;

import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.asn1.BIT_STRING;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.ASN1Value;

public class CrlCodec implements ASN1Template {
    SEQUENCE.Template schema;

    public CrlCodec() {
        this.schema = null;
        this.schema = new SEQUENCE.Template();
        this.schema.addElement(VersionedRecord.getTemplate());
        this.schema.addElement(AlgorithmIdentifier.getTemplate());
        this.schema.addElement(BIT_STRING.getTemplate());
        SEQUENCE.OF_Template v = new SEQUENCE.OF_Template(Certificate.getTemplate());
        // Optional: decoding succeeds without it, leaving position 3 null.
        this.schema.addOptionalElement(new EXPLICIT.Template(new Tag(0), v));
    }

    /**
     * Only Envelope.TAG matches, and the one-argument decode uses it as the implicit tag.
     */
    public boolean tagMatch(Tag tag) {
        return Envelope.TAG.equals(tag);
    }

    public ASN1Value decode(InputStream is) throws InvalidBERException, IOException {
        return decode(Envelope.TAG, is);
    }

    /**
     * With mode 0, returns straight after construction when position 3 is null. Otherwise it
     * strips the explicit [0] wrapper and passes the inner SEQUENCE of certificates to setRecords.
     */
    public ASN1Value decode(Tag implicitTag, InputStream is) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) this.schema.decode(implicitTag, is);
        ExtendedRecord ret = new ExtendedRecord((VersionedRecord) seq.elementAt(0), (AlgorithmIdentifier) seq.elementAt(1), (BIT_STRING) seq.elementAt(2));
        ASN1Value elem = seq.elementAt(3);
        if (DecodeState.mode == 0) {
            if (elem == null) {
                return ret;
            }
            elem = seq.elementAt(3);
        }
        ret.setRecords((SEQUENCE) ((EXPLICIT) elem).getContent());
        return ret;
    }
}
