/*
 * Holds the alternative picked by ElementDecoder, either an INTEGER or a PrintableString, inside a
 * CHOICE and reports that alternative's tag. Its two encode methods write nothing to the stream.
 */
package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.PrintableString;

public class TaggedElement implements ASN1Value {
    private INTEGER tag;
    private PrintableString value;
    private CHOICE sequence;

    /**
     * One shared ElementDecoder for reading values into this type.
     */
    private static final ElementDecoder decoder = new ElementDecoder();
    
    public static ElementDecoder getDecoder() {
        return decoder;
    }
    
    /**
     * An INTEGER element is kept as the tag, any other element as the value.
     */
    public TaggedElement(Tag tag, ASN1Value value) {
        sequence = new CHOICE(value);
        // Only INTEGER.TAG takes the INTEGER branch; any other tag casts the value to
        // PrintableString, so a mismatched value throws ClassCastException. Exactly one of tag and
        // value is set, and the other stays null.
        if (tag.equals(INTEGER.TAG)) {
            this.tag = (INTEGER)value;
        }
        else {
            this.value = (PrintableString)value;
        }
    }
    
    @Override
    public Tag getTag() {
        // Reports the tag of the wrapped value, taken from the CHOICE.
        return sequence.getTag();
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
    }

    @Override
    public void encode(Tag tag, OutputStream ostream) throws IOException {
    }

    public PrintableString getValue() {
        return value;
    }

    public INTEGER getDefaultTag() {
        return tag;
    }

}
