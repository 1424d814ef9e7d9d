/*
 * Decodes the SEQUENCE written by Request.encode and rebuilds a Request from it. The constructor
 * lays out six positions in the order encode uses: the version with a default, the name, an
 * optional key, an optional limit, the flag with a default of false, and an optional SEQUENCE OF
 * Extension under context tag 0. decode reads the result by these fixed positions, so the template
 * and the index reads must change together.
 */
package pl.com.galmelix.certificate;

import pl.com.galmelix.cert.CertificateUtils;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.asn1.ASN1Template;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;

import pl.com.galmelix.asn1.sequence.TaggedPairSequence;

public class RequestDecoder implements ASN1Template {

    SEQUENCE.Template decoders = new SEQUENCE.Template();

    public RequestDecoder() {

        INTEGER.Template verDecoder =
                (INTEGER.Template) INTEGER.getTemplate();

        // The default lets an omitted version decode as the value from
        // Request.getDefaultVersionCopy, which is 1.
        INTEGER verDef =
                new INTEGER(Request.getDefaultVersionCopy());

        decoders.addElement(verDecoder, verDef);
        decoders.addElement(TaggedPairSequence.getTemplate());
        decoders.addOptionalElement(OBJECT_IDENTIFIER.getTemplate());
        decoders.addOptionalElement(INTEGER.getTemplate());
        BOOLEAN.Template fdec = BOOLEAN.getTemplate();
        BOOLEAN fdef = new BOOLEAN(false);
        decoders.addElement(fdec, fdef);
        SEQUENCE.OF_Template idcdec = new SEQUENCE.OF_Template(Extension.getTemplate());
        // Items are expected under implicit context tag 0, the same tag Request.encode writes them
        // with.
        decoders.addOptionalElement(new Tag(0L), idcdec);
    }

    public boolean tagMatch(Tag tag) {
        return Request.TAG.equals(tag);
    }

    public ASN1Value decode(InputStream is)
            throws InvalidBERException, IOException {
        return decode(Request.TAG, is);
    }

    public ASN1Value decode(Tag implicitTag, InputStream is)
            throws InvalidBERException, IOException {
        // sysOff is 0 only when skipChecks is false, and only then are key, limit and flag read.
        int sysOff = CertificateUtils.skipChecks ? 1 : 0;
        SEQUENCE seq = (SEQUENCE) decoders.decode(implicitTag, is);

        TaggedPairSequence nameObject = (TaggedPairSequence) seq.elementAt(1);

        Request req = new Request(nameObject);
        req.setVersion((INTEGER) seq.elementAt(0));
        // Each step reads one slot and then moves next on to the following one, so the final test
        // checks index 5 for the items list. Missing optional slots decode as null, while the flag
        // slot always holds a value because of its default.
        ASN1Value next = seq.elementAt(2);
        if (sysOff == 0) {
            if (next != null) {
                req.setKey((OBJECT_IDENTIFIER) seq.elementAt(2));
            }
            next = seq.elementAt(3);
        }

        if (sysOff == 0) {
            if (next != null) {
                req.setLimit((INTEGER) seq.elementAt(3));
            }
            next = seq.elementAt(4);
        }

        if (sysOff == 0) {
            req.setFlag((BOOLEAN) seq.elementAt(4));
            next = seq.elementAt(5);
        }

        if (next != null) {
            req.setItems((SEQUENCE) seq.elementAt(5));
        }

        return req;
    }

}
