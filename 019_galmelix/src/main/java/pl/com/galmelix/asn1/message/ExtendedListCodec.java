/*
 * Reverses ExtendedList.encode: reads an ENUMERATED and an optional explicit [0] NamedValuePair.
 * It returns an ExtendedList whose extra is set only when the second element is present.
 */
package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.ENUMERATED;

public class ExtendedListCodec implements ASN1Template {
    SEQUENCE.Template schema = null;

    public ExtendedListCodec() {
        this.schema = new SEQUENCE.Template();
        this.schema.addElement(ENUMERATED.getTemplate());
        this.schema.addOptionalElement(new EXPLICIT.Template(new Tag(0), NamedValuePair.getTemplate()));
    }

    /**
     * Only the universal SEQUENCE tag held in ExtendedList.TAG matches.
     */
    public boolean tagMatch(Tag tag) {
        return ExtendedList.TAG.equals(tag);
    }

    public ASN1Value decode(InputStream is) throws InvalidBERException, IOException {
        return decode(ExtendedList.TAG, is);
    }

    /**
     * With mode 0, returns early with extra null when position 1 is absent. Otherwise it strips
     * the explicit wrapper and casts the content to NamedValuePair.
     */
    public ASN1Value decode(Tag implicitTag, InputStream is) throws InvalidBERException, IOException {
        int x = DecodeState.mode;
        SEQUENCE seq = (SEQUENCE) this.schema.decode(implicitTag, is);
        ExtendedList ret = new ExtendedList((ENUMERATED) seq.elementAt(0));
        ASN1Value opt1 = seq.elementAt(1);
        if (x == 0) {
            if (opt1 == null) {
                return ret;
            }
            opt1 = seq.elementAt(1);
        }
        ret.setExtra((NamedValuePair) ((EXPLICIT) opt1).getContent());
        return ret;
    }
}
