/*
 * Decodes a four-position SEQUENCE into a Message: an explicit [0] INTEGER with a default, an
 * optional explicit [1] of any content, a required SEQUENCE OF Attribute, and an optional explicit
 * [2] SEQUENCE OF Extension. The Attribute sequence goes to the Message constructor, and the other
 * present fields are passed through setters. A field that is absent is never set, so it keeps
 * whatever Message holds by default.
 */
package pl.com.galmelix.asn1.message;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.pkix.cert.Extension;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;

public class CrlBodyCodec implements ASN1Template {
    SEQUENCE.Template schema = null;

    public CrlBodyCodec() {
        this.schema = new SEQUENCE.Template();
        // Position 0 has a default value: Message.getZero() wrapped in the same explicit tag 0.
        EXPLICIT.Template tag0 = new EXPLICIT.Template(new Tag(0), INTEGER.getTemplate());
        EXPLICIT a0 = new EXPLICIT(new Tag(0), Message.getZero());
        this.schema.addElement(tag0, a0);
        this.schema.addOptionalElement(new EXPLICIT.Template(new Tag(1), ANY.getTemplate()));
        this.schema.addElement(new SEQUENCE.OF_Template(Attribute.getTemplate()));
        SEQUENCE.OF_Template v = new SEQUENCE.OF_Template(Extension.getTemplate());
        this.schema.addOptionalElement(new EXPLICIT.Template(new Tag(2), v));
    }

    /**
     * Only Message.tag matches, and decode(InputStream) uses that same tag as its implicit tag.
     */
    public boolean tagMatch(Tag tag) {
        return Message.tag.equals(tag);
    }

    public ASN1Value decode(InputStream is) throws InvalidBERException, IOException {
        return decode(Message.tag, is);
    }

    /**
     * With mode 0: the version is set when position 0 is non-null and the signature when position
     * 1 is non-null. The method returns early when position 3 is null; otherwise it unwraps the
     * explicit [2] at position 3 and stores its SEQUENCE as the extensions.
     */
    public ASN1Value decode(Tag implicitTag, InputStream is) throws InvalidBERException, IOException {
        int x = DecodeState.mode;
        SEQUENCE seq = (SEQUENCE) this.schema.decode(implicitTag, is);
        Message ret = new Message((SEQUENCE) seq.elementAt(2));
        ASN1Value version = seq.elementAt(0);
        if (x == 0) {
            if (version != null) {
                ret.setVersion((INTEGER) ((EXPLICIT) seq.elementAt(0)).getContent());
            }
            version = seq.elementAt(1);
        }
        if (x == 0) {
            if (version != null) {
                ret.setSignature((ANY) ((EXPLICIT) seq.elementAt(1)).getContent());
            }
            version = seq.elementAt(3);
        }
        if (x == 0) {
            if (version == null) {
                return ret;
            }
            version = seq.elementAt(3);
        }
        ret.setExtensions((SEQUENCE) ((EXPLICIT) version).getContent());
        return ret;
    }
}
