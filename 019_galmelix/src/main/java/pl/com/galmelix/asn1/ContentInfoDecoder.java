/*
 * Decodes a SEQUENCE into a Body built around a Header. The SEQUENCE holds, in order, a version
 * INTEGER defaulting to Body.getDefaultVersion(), the Header, an optional OBJECT_IDENTIFIER, an
 * optional INTEGER, a BOOLEAN defaulting to false, and an optional [0]-tagged SEQUENCE OF
 * Extension. decode reads these by positions 0 to 5, which the constructor fixes, so the template
 * and the index reads must change together.
 */
package pl.com.galmelix.asn1;

import pl.com.galmelix.cert.CertificateUtils;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.asn1.ASN1Template;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.INTEGER;

public class ContentInfoDecoder implements ASN1Template {
    /**
     * Element positions in this template match the indexes read in decode.
     */
    SEQUENCE.Template template;

    public boolean tagMatch(Tag tag) {
        return Body.TAG.equals(tag);
    }

    public ASN1Value decode(InputStream istream)
            throws InvalidBERException, IOException {
        // With no tag given, decoding expects Body.TAG.
        return decode(Body.TAG, istream);
    }

    public ASN1Value decode(Tag tag,
                                    InputStream istream) throws InvalidBERException, IOException {
        boolean skip = CertificateUtils.skipChecks;
        SEQUENCE sequence = (SEQUENCE) this.template
                .decode(tag, istream);

        // The Header at position 1 is needed to construct Body; the version at position 0 always
        // has a value because of its default.
        Header header = (Header) sequence.elementAt(1);
        Body body = new Body(header);
        body.setVersion((INTEGER) sequence.elementAt(0));

        // item holds the value at the next optional position; an absent optional element is stored
        // as null in the decoded SEQUENCE.
        ASN1Value item = sequence.elementAt(2);

        do {
            if (skip)
                break;
            else if (item != null) {
                OBJECT_IDENTIFIER algId = (OBJECT_IDENTIFIER) sequence.elementAt(2);
                body.setAlgorithmId(algId);
            }
            item = sequence.elementAt(3);
        } while (false);

        do {
            if (skip)
                break;
            else if (item != null) {
                body.setExtra((INTEGER) sequence.elementAt(3));
            }

            // Position 4 has a default, so a missing BOOLEAN still decodes to false and is passed
            // to setCritical without a check.
            BOOLEAN critical = (BOOLEAN) sequence
                    .elementAt(4);
            body.setCritical(critical);
            item = sequence.elementAt(5);
        } while (false);

        // Position 5 is the [0]-tagged extension list; when it is absent, the Body's entries are
        // left unset.
        if (item != null) {
            SEQUENCE csequence = (SEQUENCE) sequence
                    .elementAt(5);
            body.setEntries(csequence);
        }

        return body;
    }

    public ContentInfoDecoder() {
        this.template = new SEQUENCE.Template();

        INTEGER.Template applicationTag = (INTEGER.Template) INTEGER
                .getTemplate();
        // A version omitted from the input decodes to Body.getDefaultVersion().
        INTEGER version = new INTEGER(Body.getDefaultVersion());
        this.template.addElement(applicationTag, version);
        this.template.addElement(Header.getTemplate());
        this.template.addOptionalElement(OBJECT_IDENTIFIER.getTemplate());
        this.template.addOptionalElement(INTEGER.getTemplate());

        BOOLEAN.Template critical = BOOLEAN.getTemplate();
        BOOLEAN falseValue = new BOOLEAN(false);
        this.template.addElement(critical, falseValue);

        SEQUENCE.OF_Template extraEntries = new SEQUENCE.OF_Template(
                Extension.getTemplate());
        // The implicit [0] tag lets the trailing SEQUENCE OF be recognised as distinct from the
        // elements before it.
        this.template.addOptionalElement(new Tag(0L), extraEntries);
    }
}
