/*
 * Decodes a SEQUENCE holding a mandatory INTEGER identifier, an optional SEQUENCE OF UTF8String
 * attributes and an optional BIT STRING, and builds a MessageElement from it. The template is
 * built once per instance in the constructor. It is the decoding counterpart of
 * MessageElement.encode, which writes the same three members in the same order.
 */
package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;

public class MessageDecoder implements ASN1Template {
    /**
     * The order in which members are added fixes the SLOT_0 to SLOT_2 positions read in decode.
     */
    private SEQUENCE.Template codec;

    public MessageDecoder() {
        codec = new SEQUENCE.Template();
        codec.addElement(INTEGER.getTemplate());
        codec.addOptionalElement(new SEQUENCE.OF_Template(UTF8String.getTemplate()));
        codec.addOptionalElement(BIT_STRING.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag type) {
        return MessageElement.TYPE.equals(type);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        // Decodes under MessageElement.TYPE, the universal SEQUENCE tag.
        return decode(MessageElement.TYPE, istream);
    }

    @Override
    public ASN1Value decode(Tag type, InputStream istream)
            throws InvalidBERException, IOException {
        //There are 3 slots within:
        //SLOT_0 - identifier (mandatory),
        //SLOT_1 - attributes (optional),
        //SLOT_2 - bits (optional).
        SEQUENCE sequence = (SEQUENCE)codec.decode(type, istream);
        // An absent optional member comes back as null at its slot.
        BIT_STRING bits = (BIT_STRING)sequence.elementAt(MessageElement.SLOT_2);
        MessageElement result;
        // Without bits, the one-argument constructor is used and leaves the element disabled, so
        // re-encoding omits the bits again. With bits, the element is enabled.
        if (bits == null) {
            result = new MessageElement(((INTEGER)sequence.elementAt(MessageElement.SLOT_0))
                .intValue());
        }
        else {
            result = new MessageElement(((INTEGER)sequence.elementAt(MessageElement.SLOT_0))
                .intValue(), bits);
        }
        // Without attributes, the element keeps the empty SEQUENCE its constructor created.
        if (sequence.elementAt(MessageElement.SLOT_1) != null) {
            result.setAttributes((SEQUENCE)sequence.elementAt(MessageElement.SLOT_1));
        }
        return result;
    }

}
