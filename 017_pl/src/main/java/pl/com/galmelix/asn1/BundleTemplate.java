/*
 * Decodes the BER form that Bundle2 writes: a SEQUENCE.Template lists the four components in
 * order, and decode unwraps each EXPLICIT wrapper and passes the contents to the Bundle2
 * constructor. Positions in the decoded SEQUENCE follow the order of the addElement calls, so
 * element 0 is the version, 1 the identifier, 2 the entries and 3 the extensions. Changing the
 * order in the constructor would break every elementAt index in decode.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkix.cert.Extension;

public class BundleTemplate implements ASN1Template {
    private SEQUENCE.Template registry = new SEQUENCE.Template();

    public BundleTemplate() {
        // The version component carries a default of explicit [0] INTEGER 0, used when that
        // element is missing from the input.
        this.registry.addElement(new EXPLICIT.Template(new Tag(0L), new INTEGER.Template()), new EXPLICIT(new Tag(0L), new INTEGER(0L)));
        this.registry.addOptionalElement(new EXPLICIT.Template(new Tag(1L), new ANY.Template()));
        // Entries are required, and each is decoded by SignedResponseDecoder, matching the
        // SignedResponse cast in Bundle2.getEntry.
        this.registry.addElement(new SEQUENCE.OF_Template(new SignedResponseDecoder()));
        this.registry.addOptionalElement(new EXPLICIT.Template(new Tag(2L), new SEQUENCE.OF_Template(new Extension.Template())));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return Bundle2.tag.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream in) throws InvalidBERException, IOException {
        return decode(Bundle2.tag, in);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream in) throws InvalidBERException, IOException {
        int mode = Credentials.mode;
        SEQUENCE contents = (SEQUENCE) this.registry.decode(tag, in);
        // Starts from the shared default so that, when no version element is present, the
        // resulting Bundle2 re-encodes without a [0] component.
        INTEGER version = Bundle2.getDefaultVersion();
        EXPLICIT filteredContents = (EXPLICIT) contents.elementAt(0);
        ASN1Value value = filteredContents;
        if (mode == 0) {
            if (filteredContents != null) {
                value = filteredContents.getContent();
                version = (INTEGER) value;
            }
        } else {
            version = (INTEGER) value;
        }
        ANY identifier = null;
        filteredContents = (EXPLICIT) contents.elementAt(1);
        value = filteredContents;
        if (mode == 0) {
            if (filteredContents != null) {
                value = filteredContents.getContent();
                identifier = (ANY) value;
            }
        } else {
            identifier = (ANY) value;
        }
        // Extensions sit at index 3; with mode 0 an absent element gives null, otherwise the
        // EXPLICIT content is taken as the SEQUENCE of Extension values.
        filteredContents = (EXPLICIT) contents.elementAt(3);
        value = filteredContents;
        SEQUENCE dcVar;
        if (mode == 0 && filteredContents == null) {
            dcVar = null;
        } else {
            if (mode == 0) {
                value = filteredContents.getContent();
            }
            dcVar = (SEQUENCE) value;
            if (mode != 0) {
                dcVar = null;
            }
        }
        return new Bundle2(version, identifier, (SEQUENCE) contents.elementAt(2), dcVar);
    }
}
