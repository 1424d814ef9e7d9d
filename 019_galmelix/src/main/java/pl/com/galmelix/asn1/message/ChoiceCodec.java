/*
 * Decodes a three-way ASN.1 CHOICE into a ChoiceValue. The JSS CHOICE template reads one
 * alternative, and the tag of what it read picks the ChoiceValue kind. Only the SECOND kind
 * carries the decoded Identifier.
 */
package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.NULL;

public class ChoiceCodec implements ASN1Template {
    /**
     * Alternatives keyed by context tag: two carry NULL and one carries an Identifier.
     */
    private CHOICE.Template schema = null;

    public ChoiceCodec() {
        this.schema = new CHOICE.Template();
        this.schema.addElement(new Tag(0), NULL.getTemplate());
        this.schema.addElement(new Tag(2), Identifier.getTemplate());
        this.schema.addElement(new Tag(3), NULL.getTemplate());
    }

    public boolean tagMatch(Tag tag) {
        return this.schema.tagMatch(tag);
    }

    /**
     * With DecodeState.mode 0, the decoded tag is compared against tags 0, 1 and 2 in turn, and
     * the first match gives FIRST, SECOND or THIRD. Any other tag returns null.
     */
    public ASN1Value decode(InputStream is) throws IOException, InvalidBERException {
        int x = DecodeState.mode;
        CHOICE e = (CHOICE) this.schema.decode(is);
        Tag tag = e.getTag();
        boolean matches = tag.equals(Tag.get(0));
        if (x == 0) {
            if (matches) {
                return new ChoiceValue(ChoiceValue.KIND_FIRST, null);
            }
            matches = tag.equals(Tag.get(1));
        }
        if (x == 0) {
            if (matches) {
                return new ChoiceValue(ChoiceValue.KIND_SECOND, (Identifier) e.getValue());
            }
            matches = tag.equals(Tag.get(2));
        }
        if (matches) {
            return new ChoiceValue(ChoiceValue.KIND_THIRD, null);
        }
        return null;
    }

    /**
     * The implicit tag is ignored, since a CHOICE is identified by its alternative's own tag.
     */
    public ASN1Value decode(Tag implicitTag, InputStream is) throws IOException, InvalidBERException {
        return decode(is);
    }
}
