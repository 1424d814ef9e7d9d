/*
 * Parses a record SEQUENCE: a nested Credentials, a second element of any type, a GeneralizedTime,
 * an optional [0] time and an optional [1] list of extensions. The second element is first kept as
 * ANY, and its tag number then picks the decoder that re-reads its bytes as a NullItem, Footer or
 * TrailerElement. The parts go to the Record constructor, and the extension list, when present, is
 * attached with setAttributes.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.pkix.cert.Extension;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.GeneralizedTime;

public class RecordDecoder implements ASN1Template {

    private SEQUENCE.Template decoder = new SEQUENCE.Template();

    public RecordDecoder() {
        decoder.addElement(new CredentialsDecoder());
        decoder.addElement(new ANY.Template());
        decoder.addElement(new GeneralizedTime.Template());
        decoder.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new GeneralizedTime.Template()));
        decoder.addOptionalElement(new EXPLICIT.Template(new Tag(1L), new SEQUENCE.OF_Template(new Extension.Template())));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return Record.getStaticTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(Record.getStaticTag(), istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
        SEQUENCE d = (SEQUENCE) decoder.decode(tag, istream);
        Credentials cc = (Credentials) d.elementAt(0);
        Item item = null;

        // The tag number of the second element selects the item type
        ANY content = (ANY) d.elementAt(1);
        // Only the tag number is tested, not the tag class; for example, an element tagged [1]
        // goes to Footer.getEncoder(). Any number other than 0, 1 or 2 leaves the item null.
        if (content.getTag().getNum() == 0) {
            // The ANY's full encoding, tag included, is read again by the chosen decoder using
            // that same tag.
            item = (NullItem) NullItem.getDecoder().decode(content.getTag(), new ByteArrayInputStream(content.getEncoded()));
        } else if (content.getTag().getNum() == 1) {
            item = (Footer) Footer.getEncoder().decode(content.getTag(), new ByteArrayInputStream(content.getEncoded()));
        } else if (content.getTag().getNum() == 2) {
            item = (TrailerElement) TrailerElement.getTemplate().decode(content.getTag(), new ByteArrayInputStream(content.getEncoded()));
        }

        GeneralizedTime name = (GeneralizedTime) d.elementAt(2);
        GeneralizedTime value = null;
        // Absent optional elements come back as null, which leaves the record's second time or
        // extension list unset.
        if (d.elementAt(3) != null) {
            value = (GeneralizedTime) ((EXPLICIT) d.elementAt(3)).getContent();
        }

        Record record = new Record(cc, item, name, value);

        if (d.elementAt(4) != null) {
            record.setAttributes((SEQUENCE) ((EXPLICIT) d.elementAt(4)).getContent());
        }
        return record;
    }
}
