/*
 * Models a message as an INTEGER identifier, a SEQUENCE of UTF8String attributes and an optional
 * BIT STRING, and encodes it as a SEQUENCE. The enabled flag decides whether the bits are written.
 * The BIT_STRING constructor and setBitIndex turn it on, the identifier-only constructor turns it
 * off, and setEnabled can change it later. Attributes are written only when there is at least one.
 * MessageDecoder, shared through getDecoder, reads this form back.
 */
package pl.com.galmelix.encoding;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.BitSet;

import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.util.Assert;

import pl.com.galmelix.crypto.engine.texts.MessageManager;

public class MessageElement implements ASN1Value {
    public final static int TAG_0 = 0;
    public final static int TAG_2 = 2;
    public final static int TAG_5 = 5;
    public final static int TAG_14 = 14;
    public final static int TAG_15 = 15;
    public final static int TAG_16 = 16;
    public final static int TAG_17 = 17;
    public final static int TAG_25 = 25;
    /**
     * SLOT_0 to SLOT_2 are the member positions MessageDecoder reads.
     */
    public final static int SLOT_0 = 0;
    public final static int SLOT_1 = 1;
    public final static int SLOT_2 = 2;
    public final static int SLOT_3 = 3;
    public final static int SLOT_4 = 4;
    public final static int SLOT_5 = 5;
    public final static int SLOT_6 = 6;

    /**
     * Key looked up in MessageManager when addText fails. It is held in scrambled form and
     * restored once when the class loads.
     */
    private static final String messageKey = decode("");

    private INTEGER identifier;
    private BIT_STRING bits;
    private SEQUENCE attributes;
    /**
     * When false, encode leaves the bits out even if they are set.
     */
    private boolean enabled;
    private static final MessageDecoder decoder = new MessageDecoder();

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean active) {
        this.enabled = active;
    }

    public BIT_STRING getBits() {
        return bits;
    }

    public INTEGER getIdentifier() {
        return identifier;
    }

    public SEQUENCE getAttributes() {
        return attributes;
    }

    public static MessageDecoder getDecoder() {
        return decoder;
    }

    /**
     * bits is stored as given, and the element is enabled.
     */
    public MessageElement(int identifier,
            BIT_STRING bits) {
        super();
        this.identifier = new INTEGER(identifier);
        this.attributes = new SEQUENCE();
        this.bits = bits;
        enabled = true;
    }

    /**
     * setBitIndex builds the bits and also enables the element.
     */
    public MessageElement(int identifier, int setBit) {
        super();
        this.identifier = new INTEGER(identifier);
        this.attributes = new SEQUENCE();
        setBitIndex(setBit);
    }

    /**
     * No bits are set, and enabled is false, so encode writes only the identifier and the
     * attributes.
     */
    public MessageElement(int identifier) {
        super();
        this.identifier = new INTEGER(identifier);
        this.attributes = new SEQUENCE();
        enabled = false;
    }

    /**
     * Replaces the whole list; MessageDecoder passes the decoded SEQUENCE here.
     */
    public void setAttributes(SEQUENCE attributes) {
        this.attributes = attributes;
    }

    /**
     * Sets the bits to a bit string in which only the given bit is set.
     */
    public void setBitIndex(int bitIndex) {
        // The length is bitIndex + 1 so that the set bit is the last one: bitIndex 3 gives a 4-bit
        // string with only bit 3 set. A negative index throws.
        BitSet b = new BitSet(bitIndex + 1);
        b.set(bitIndex);
        bits = new BIT_STRING(b, bitIndex + 1);
        enabled = true;
    }

    public void addText(String text) {
        try {
            // The UTF8String constructor throws CharConversionException when the text cannot be
            // converted. The handler reports this through Assert.notReached with the looked-up
            // message.
            attributes.addElement(new UTF8String(text));
        }
        catch (CharConversionException ce) {
            Assert.notReached(MessageManager.getMessage(messageKey));
        }
    }

    public void addValue(UTF8String value) {
        // Appends the value as is, since it is already a UTF8String.
        attributes.addElement(value);
    }

    /**
     * Universal SEQUENCE tag, used by encode and by MessageDecoder.tagMatch.
     */
    public static final Tag TYPE = SEQUENCE.TAG;

    @Override
    public Tag getTag() {
        return TYPE;
    }

    @Override
    public void encode(OutputStream rawOut) throws IOException {
        encode(TYPE, rawOut);
    }

    @Override
    public void encode(Tag type, OutputStream rawOut) throws IOException {
        //There are 3 slots within:
        //SLOT_0 - identifier (mandatory),
        //SLOT_1 - attributes (only when not empty),
        //SLOT_2 - bits (optional).
        //counterpart rests within MessageDecoder class.
        SEQUENCE sequence = new SEQUENCE();
        sequence.addElement(identifier);
        // Empty attributes are left out. MessageDecoder then sees an absent optional member, so
        // the decoded element keeps its own empty SEQUENCE.
        if (attributes.size() > 0) {
            sequence.addElement(attributes);
        }
        // Bits are written only when enabled: new MessageElement(7) encodes as SEQUENCE { INTEGER
        // 7 }.
        if (enabled) {
            sequence.addElement(bits);
        }
        sequence.encode(type, rawOut);
    }

    //Restores a text stored in scrambled form.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 40;
                    break;
                case 4:
                    key = 51;
                    break;
                case 5:
                    key = 127;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (65 ^ key));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

}
