/*
 * Decodes a SEQUENCE holding an ExtensionBundle and an optional [0]-tagged CertificateChain into a
 * DocumentRecord. Tag matching and the decode overload without a tag both use DocumentRecord's
 * default tag.
 */
package pl.com.galmelix.asn1.cert;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.ASN1Template;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class DocumentDecoder implements ASN1Template {
    private SEQUENCE.Template template;

    public DocumentDecoder() {
        template = new SEQUENCE.Template();
        template.addElement(ExtensionBundle.getCodec());
        template.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new CertificateChainDecoder()));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return DocumentRecord.getDefaultTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream in) throws InvalidBERException, IOException {
        return decode(DocumentRecord.getDefaultTag(), in);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream in) throws InvalidBERException, IOException {
        // The tag argument is not passed on here, so the template decodes with its own default
        // tag.
        SEQUENCE seq = (SEQUENCE) template.decode(in);
        CertificateChain attributes = null;
        // An absent optional element reads as null, which leaves attributes null in the resulting
        // record.
        if (seq.elementAt(1) != null) {
            attributes = (CertificateChain) ((EXPLICIT) seq.elementAt(1)).getContent();
        }
        return new DocumentRecord((ExtensionBundle) seq.elementAt(0), attributes);
    }
}
