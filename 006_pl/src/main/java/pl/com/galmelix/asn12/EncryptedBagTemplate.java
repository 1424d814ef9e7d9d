/*
 * Decodes an EncryptedBag from a SEQUENCE holding a SEQUENCE OF object identifiers, followed by
 * [0] and [1] SEQUENCE OF elements read through ElementFactory. Only the first element is kept, so
 * every decoded EncryptedBag carries just its header. Constructing a template can also switch
 * ElementFactory's shared flags on, which affects later EncryptedBag and SafeBundle behaviour.
 */
package pl.com.galmelix.asn12;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

import pl.com.galmelix.xml.XmlNodeBase;

public class EncryptedBagTemplate implements ASN1Template {

    private SEQUENCE.Template templates;

    /**
     * Create template for encryptedBag
     */
    public EncryptedBagTemplate() {
        templates = new SEQUENCE.Template();

        templates.addElement( new SEQUENCE.OF_Template(new OBJECT_IDENTIFIER.Template()));
        templates.addElement( new Tag(0L),
                     new SEQUENCE.OF_Template(new ElementFactory()));
        templates.addElement( new Tag(1L),
                     new SEQUENCE.OF_Template(new ElementFactory()));
        // When XmlNodeBase has a table, a non-null four-entry array is stored as the shared flags;
        // otherwise the flags are left as they were.
        if (XmlNodeBase.getTable() != null) {
            ElementFactory.setFlags(new String[4]);
        }

    }

    @Override
    public boolean tagMatch(Tag tag) {
        // TAG is SEQUENCE.TAG, so any universal SEQUENCE matches.
        return EncryptedBag.TAG.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream inputStream) throws IOException, InvalidBERException {
        return decode(EncryptedBag.TAG, inputStream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream inputStream) throws IOException, InvalidBERException {
        SEQUENCE sequence = (SEQUENCE) templates.decode(tag, inputStream);

        // The data and meta parts are passed as null, so the new bag's SEQUENCE holds only the
        // header whatever the flags are.
        return new EncryptedBag((SEQUENCE) sequence.elementAt(0), null, null);
    }

}
