/*
 * Decodes a Record2 from a SEQUENCE of a Bundle2, read by Bundle2's template, followed by an
 * optional Bundle under explicit tag [0], read by BundleDecoder.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;

public class RecordTemplate implements ASN1Template {
    private SEQUENCE.Template registry = new SEQUENCE.Template();

    public RecordTemplate() {
        this.registry.addElement(Bundle2.getTemplate());
        this.registry.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new BundleDecoder()));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return Record2.getStaticTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream ins) throws InvalidBERException, IOException {
        return decode(Record2.getStaticTag(), ins);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream ins) throws InvalidBERException, IOException {
        // The registry decodes with its default SEQUENCE tag, so the tag argument is not
        // consulted.
        SEQUENCE contents = (SEQUENCE) this.registry.decode(ins);
        Bundle bundle = null;
        // Index 1 is null when the [0] element is absent, which gives a Record2 without a summary;
        // otherwise the EXPLICIT wrapper is removed to reach the Bundle.
        ASN1Value filteredContents = contents.elementAt(1);
        if (Credentials.mode == 0) {
            if (filteredContents != null) {
                filteredContents = ((EXPLICIT) contents.elementAt(1)).getContent();
                bundle = (Bundle) filteredContents;
            }
        } else {
            bundle = (Bundle) filteredContents;
        }
        return new Record2((Bundle2) contents.elementAt(0), bundle);
    }
}
