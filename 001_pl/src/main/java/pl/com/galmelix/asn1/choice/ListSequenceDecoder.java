/*
 * Reads a SEQUENCE holding an object identifier and an optional SEQUENCE OF ItemSequence, and
 * builds a ListSequence from them. It also keeps a static string flag that ItemSequence and Record
 * read or set.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

public class ListSequenceDecoder implements ASN1Template {

    private SEQUENCE.Template template = new SEQUENCE.Template();

    public ListSequenceDecoder() {
        template.addElement(OBJECT_IDENTIFIER.getTemplate());
        // Each list element is decoded by ItemSequence's shared decoder. The entries therefore
        // arrive as ItemSequence objects that ListSequence.getEntries can cast.
        SEQUENCE.OF_Template items = new SEQUENCE.OF_Template(ItemSequence.getDecoder());
        // The list is optional, and ListSequence.getEntries returns null for a null items value.
        template.addOptionalElement(items);
    }

    public boolean tagMatch(Tag tag) {
        return ListSequence.tag().equals(tag);
    }

    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(ListSequence.tag(), istream);
    }

    /**
     * Element 1 is cast straight to SEQUENCE, which is the value type the SEQUENCE OF template
     * yields.
     */
    public ASN1Value decode(Tag implicitTag, InputStream istream) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) this.template.decode(implicitTag, istream);
        ListSequence result;
        result = new ListSequence((OBJECT_IDENTIFIER) seq.elementAt(0), (SEQUENCE) seq.elementAt(1));
        return result;
    }

    /**
     * Static, so a single value is shared by the whole process. Every later ItemSequence or Record
     * construction sees a change made here.
     */
    private static String flag;

    static {
        if (ListSequenceDecoder.getFlag() != null) {
            ListSequenceDecoder.setFlag("");
        }
    }

    public static void setFlag(String value) {
        flag = value;
    }

    public static String getFlag() {
        return flag;
    }
}
