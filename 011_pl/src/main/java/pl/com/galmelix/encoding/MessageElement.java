package pl.com.galmelix.encoding;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.BitSet;

import org.mozilla.jss.asn1.A;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.k;
import org.mozilla.jss.util.f;

import pl.com.galmelix.crypto.engine.texts.MessageManager;

public class MessageElement implements j {
    public final static int TAG_0 = 0;
    public final static int TAG_2 = 2;
    public final static int TAG_5 = 5;
    public final static int TAG_14 = 14;
    public final static int TAG_15 = 15;
    public final static int TAG_16 = 16;
    public final static int TAG_17 = 17;
    public final static int TAG_25 = 25;
    public final static int SLOT_0 = 0;
    public final static int SLOT_1 = 1;
    public final static int SLOT_2 = 2;
    public final static int SLOT_3 = 3;
    public final static int SLOT_4 = 4;
    public final static int SLOT_5 = 5;
    public final static int SLOT_6 = 6;

    private static final String messageKey = decode("");

    private ay identifier;
    private k bits;
    private ad attributes;
    private boolean enabled;
    private static final MessageDecoder decoder = new MessageDecoder();

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean active) {
        this.enabled = active;
    }

    public k getBits() {
        return bits;
    }

    public ay getIdentifier() {
        return identifier;
    }

    public ad getAttributes() {
        return attributes;
    }

    public static MessageDecoder getDecoder() {
        return decoder;
    }

    public MessageElement(int identifier,
            k bits) {
        super();
        this.identifier = new ay(identifier);
        this.attributes = new ad();
        this.bits = bits;
        enabled = true;
    }

    public MessageElement(int identifier, int setBit) {
        super();
        this.identifier = new ay(identifier);
        this.attributes = new ad();
        setBitIndex(setBit);
    }

    public MessageElement(int identifier) {
        super();
        this.identifier = new ay(identifier);
        this.attributes = new ad();
        enabled = false;
    }

    public void setAttributes(ad attributes) {
        this.attributes = attributes;
    }

    /**
     * Sets the bits to a bit string in which only the given bit is set.
     */
    public void setBitIndex(int bitIndex) {
        BitSet b = new BitSet(bitIndex + 1);
        b.set(bitIndex);
        bits = new k(b, bitIndex + 1);
        enabled = true;
    }

    public void addText(String text) {
        try {
            attributes.a(new A(text));
        }
        catch (CharConversionException ce) {
            f.a(MessageManager.getMessage(messageKey));
        }
    }

    public void addValue(A value) {
        attributes.a(value);
    }

    public static final ai TYPE = ad.e;

    @Override
    public ai a_3() {
        return TYPE;
    }

    @Override
    public void a(OutputStream rawOut) throws IOException {
        a(TYPE, rawOut);
    }

    @Override
    public void a(ai type, OutputStream rawOut) throws IOException {
        //There are 3 slots within:
        //SLOT_0 - identifier (mandatory),
        //SLOT_1 - attributes (only when not empty),
        //SLOT_2 - bits (optional).
        //counterpart rests within MessageDecoder class.
        ad sequence = new ad();
        sequence.a(identifier);
        if (attributes.a_4() > 0) {
            sequence.a(attributes);
        }
        if (enabled) {
            sequence.a(bits);
        }
        sequence.a(type, rawOut);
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
