/*
 * Decodes an ExtendedCertInfo from a SEQUENCE of five elements: an Options-decoded header, an
 * element of any tag, a GeneralizedTime, an optional [0] GeneralizedTime and an optional [1]
 * SEQUENCE OF Extension. The second element is read as ANY and then decoded again by its tag
 * number to pick one of three Identity kinds. After building the result, decode sets the extension
 * list. When NodeHolder.getInstances() returns null, it also hands a new four-element String array
 * to EnvelopeDecoder.setStrings.
 */
package pl.com.galmelix.asn1.cert;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.pkix.cert.Extension;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.GeneralizedTime;

import pl.com.galmelix.xml.NodeHolder;

public class ExtendedCertInfoDecoder implements ASN1Template {

    private SEQUENCE.Template templateDecoder;

    public ExtendedCertInfoDecoder() {
        templateDecoder = new SEQUENCE.Template();
        // Options serves as the header template, and decode casts its result to ContentRecord, so
        // the two must agree.
        templateDecoder.addElement(new Options());
        // ANY accepts any tag here, which lets decode choose the Identity type from the tag number
        // afterwards.
        templateDecoder.addElement(new ANY.Template());
        templateDecoder.addElement(new GeneralizedTime.Template());
        templateDecoder.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new GeneralizedTime.Template()));
        templateDecoder.addOptionalElement(new EXPLICIT.Template(new Tag(1L), new SEQUENCE.OF_Template(new Extension.Template())));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return ExtendedCertInfo.getTagValue().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream data) throws InvalidBERException, IOException {
        return decode(ExtendedCertInfo.getTagValue(), data);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream data) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) templateDecoder.decode(tag, data);

        ContentRecord header = (ContentRecord) seq.elementAt(0);
        String[] vArr = EnvelopeDecoder.getStrings();

        ANY tagged = (ANY) seq.elementAt(1);
        // Tag number 0 selects NamedIdentity, 1 TaggedOptional and 2 Helper, and each decodes
        // again from the element's encoded bytes under its own tag. Any other number leaves
        // identity null.
        boolean cond = tagged.getTag().getNum() == 0;
        Identity identity = null;
        if (cond) {
            identity = (NamedIdentity) NamedIdentity.getTemplate().decode(tagged.getTag(),
                    new ByteArrayInputStream(tagged.getEncoded()));
        } else if (tagged.getTag().getNum() == 1) {
            identity = (TaggedOptional) TaggedOptional.getPlaceholder().decode(tagged.getTag(),
                    new ByteArrayInputStream(tagged.getEncoded()));
        } else if (tagged.getTag().getNum() == 2) {
            identity = (Helper) Helper.getTemplate().decode(tagged.getTag(),
                    new ByteArrayInputStream(tagged.getEncoded()));
        }

        GeneralizedTime primaryKey = (GeneralizedTime) seq.elementAt(2);

        GeneralizedTime secondaryKey = null;
        // An absent [0] element is null at index 3 and leaves secondaryKey null; a present one
        // yields the time taken out of its EXPLICIT wrapper.
        if (seq.elementAt(3) != null) {
            if (vArr == null) {
                secondaryKey = (GeneralizedTime) ((EXPLICIT) seq.elementAt(3)).getContent();
            } else {
                secondaryKey = (GeneralizedTime) ((EXPLICIT) seq.elementAt(3)).getContent();
            }
        }

        ExtendedCertInfo result = new ExtendedCertInfo(header, identity, primaryKey, secondaryKey);

        // Extensions are attached after construction because the constructor has no parameter for
        // them; an absent [1] element leaves the list null.
        if (seq.elementAt(4) != null) {
            if (vArr == null) {
                result.setExtensions((SEQUENCE) ((EXPLICIT) seq.elementAt(4)).getContent());
            } else {
                result.setExtensions((SEQUENCE) ((EXPLICIT) seq.elementAt(4)).getContent());
            }
        }

        // This runs after the result is fully built, so the array handed over here takes no part
        // in this decode's own branches.
        if (NodeHolder.getInstances() == null) {
            EnvelopeDecoder.setStrings(new String[4]);
        }

        return result;

    }

}
