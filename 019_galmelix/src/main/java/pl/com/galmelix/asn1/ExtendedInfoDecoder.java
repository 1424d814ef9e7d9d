/*
 * Decodes a SEQUENCE into an ExtendedInfo using a template whose positions are fixed in the
 * constructor. Positions 0 to 4 are required: a version INTEGER, an OBJECT_IDENTIFIER, a Header,
 * an identifier INTEGER and a GeneralizedTime. Position 5 is an optional Extension, 6 is a BOOLEAN
 * defaulting to false, 7 is an optional INTEGER, 8 is an optional explicit [0] ANY, and 9 is an
 * optional [1] SEQUENCE OF Extension. decode reads these by index, so the template, the index
 * reads and ExtendedInfo.encode must keep the same order.
 */
package pl.com.galmelix.asn1;

import pl.com.galmelix.cert.CertificateUtils;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.asn1.ASN1Template;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.INTEGER;

public class ExtendedInfoDecoder implements ASN1Template {
    SEQUENCE.Template template;

    public boolean tagMatch(Tag tag) {
        return ExtendedInfo.tag.equals(tag);
    }

    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(ExtendedInfo.tag, istream);
    }

    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
        boolean skip = CertificateUtils.skipChecks;
        // Absent optional positions are stored as null in the result, while position 6 gets its
        // default value.
        SEQUENCE sequence = (SEQUENCE) this.template.decode(tag, istream);

        INTEGER version = (INTEGER) sequence.elementAt(0);
        OBJECT_IDENTIFIER algorithmId = (OBJECT_IDENTIFIER) sequence.elementAt(1);
        Header header = (Header) sequence.elementAt(2);
        INTEGER identifier = (INTEGER) sequence.elementAt(3);
        GeneralizedTime name = (GeneralizedTime) sequence.elementAt(4);
        // The required values go into the constructor; version is set afterwards because the
        // constructor sets it to 1.
        ExtendedInfo extInfo = new ExtendedInfo(algorithmId, header, identifier, name);

        extInfo.setVersion(version);

        // node holds the value at the next position and is tested before that position is cast.
        ASN1Value node = sequence.elementAt(5);

        do {
            if (skip)
                break;
            else if (node != null) {
                Extension extension = (Extension) sequence.elementAt(5);
                extInfo.setExtension(extension);
            }

            // Position 6 is never null because of its default, so the null check in setCritical
            // passes.
            BOOLEAN critical = (BOOLEAN) sequence.elementAt(6);
            extInfo.setCritical(critical);
            node = sequence.elementAt(7);
        } while (false);

        do {
            if (skip)
                break;
            else if (node != null) {
                INTEGER extra = (INTEGER) sequence.elementAt(7);
                extInfo.setExtra(extra);
            }
            node = sequence.elementAt(8);
        } while (false);

        do {
            if (skip)
                break;
            else if (node != null) {
                // Position 8 arrives as its EXPLICIT wrapper; the inner ANY is stored undecoded
                // for the caller to interpret.
                EXPLICIT imp = (EXPLICIT) sequence.elementAt(8);
                ANY eti =
                        (ANY) imp.getContent();

                extInfo.setExtensionValue(eti);
            }
            node = sequence.elementAt(9);
        } while (false);

        // When position 9 is absent, entries in the ExtendedInfo stays null, and callers must
        // account for that before findEntry or hasEntries, which read its size.
        if (node != null) {
            SEQUENCE entries = (SEQUENCE) sequence.elementAt(9);
            extInfo.setEntries(entries);
        }

        return extInfo;
    }

    public ExtendedInfoDecoder() {
        this.template = new SEQUENCE.Template();

        this.template.addElement(INTEGER.getTemplate());
        this.template.addElement(OBJECT_IDENTIFIER.getTemplate());
        this.template.addElement(Header.getTemplate());
        this.template.addElement(INTEGER.getTemplate());
        this.template.addElement(GeneralizedTime.getTemplate());
        // Positions 5, 6 and 7 have different universal tags, so the template can tell which
        // optional elements are present.
        this.template.addOptionalElement(Extension.getTemplate());

        BOOLEAN.Template specialObject =
                BOOLEAN.getTemplate();
        // An absent BOOLEAN decodes to the shared false value from ExtendedInfo.
        this.template.addElement(specialObject, ExtendedInfo.getFalseValue());

        this.template.addOptionalElement(INTEGER.getTemplate());

        // The explicit [0] keeps the inner value's own tag, so ANY can carry a value of any type.
        EXPLICIT.Template implicitTag =
                new EXPLICIT.Template(
                        new Tag(0L), ANY.getTemplate());

        this.template.addOptionalElement(implicitTag);

        SEQUENCE.OF_Template extraEntries =
                new SEQUENCE.OF_Template(
                        Extension.getTemplate());

        // The implicit [1] separates this list from the optional Extension at position 5, which
        // also has a SEQUENCE tag.
        this.template.addOptionalElement(new Tag(1L),
                extraEntries);
    }

}
