/*
 * Builds and encodes an ASN.1 SEQUENCE that starts with an INTEGER given to the constructor,
 * followed by an optional SEQUENCE of UTF8String items and an optional BIT STRING. Callers add
 * strings with addString or addValue. They supply bits either as a ready BIT_STRING or as a single
 * bit number, and hasBits records whether bits are present. encode assembles a fresh SEQUENCE on
 * every call, so it reflects changes made before the call. Decoding is left to the shared
 * NumberedRecordDecoder from getDecoder.
 */
package pl.com.galmelix.asn1;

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
import pl.com.galmelix.xml.XmlNodeBase;

public class StringValue implements ASN1Value {
    /**
     * Named integer codes offered as the primitiveTag argument. Nothing in this class checks that
     * a passed value is one of them.
     */
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int BIT_0 = 0;
    public static final int BIT_2 = 2;
    public static final int BIT_5 = 5;
    public static final int BIT_14 = 14;
    public static final int BIT_15 = 15;
    public static final int BIT_16 = 16;
    public static final int BIT_17 = 17;
    public static final int BIT_25 = 25;
    private INTEGER primitive;
    private SEQUENCE items;
    private BIT_STRING bits;
    private boolean hasBits;
    public static final Tag TAG;
    private static final NumberedRecordDecoder DECODER;
    /**
     * Key passed to MessageManager.getMessage when addString cannot build a UTF8String.
     */
    private static final String MESSAGE_KEY;

    static {
        // MESSAGE_KEY is computed here before TAG and DECODER are assigned. All three finals are
        // set only in this block, once, at class initialization.
        char[] data = "".toCharArray(),
                decoded = data;
        int length = decoded.length,
            position = 0;

        // every character is xor-ed with 40 and a key repeating every seven positions
        do {
            char c = decoded[position];
            switch (position % 7) {
                default: break;
                case 0x00: decoded[position] = (char)(c ^ 0x0028 ^ 0x0015); break;
                case 0x01: decoded[position] = (char)(c ^ 0x0028 ^ 0x0062); break;
                case 0x02: decoded[position] = (char)(c ^ 0x0028 ^ 0x0076); break;
                case 0x03: decoded[position] = (char)(c ^ 0x0028 ^ 0x0007); break;
                case 0x04: decoded[position] = (char)(c ^ 0x0028 ^ 0x0041); break;
                case 0x05: decoded[position] = (char)(c ^ 0x0028 ^ 0x002B); break;
                case 0x06: decoded[position] = (char)(c ^ 0x0028 ^ 0x0046); break;
            }
            ++position;
        } while (position < length);

        MESSAGE_KEY = new String(data).intern();
        TAG = SEQUENCE.TAG;
        DECODER = new NumberedRecordDecoder();
    }

    public boolean isHasBits() {
        return this.hasBits;
    }

    public void setHasBits(boolean hasBits) {
        this.hasBits = hasBits;
    }

    public BIT_STRING getBits() {
        return this.bits;
    }

    public INTEGER getPrimitive() {
        return this.primitive;
    }

    public SEQUENCE getItems() {
        return this.items;
    }

    /**
     * Sets hasBits without inspecting the given BIT_STRING; that object is stored and later
     * written as is.
     */
    public StringValue(int primitiveTag, BIT_STRING bits) {
        super();
        this.primitive = new INTEGER(primitiveTag);
        this.items = new SEQUENCE();
        this.bits = bits;
        this.hasBits = true;
    }

    /**
     * Example: new StringValue(3, 5) holds INTEGER 3, no items, and a six-bit string with only bit
     * 5 set.
     */
    public StringValue(int primitiveTag, int bitNumber) {
        super();
        this.primitive = new INTEGER(primitiveTag);
        this.items = new SEQUENCE();
        this.setBit(bitNumber);
    }

    public StringValue(int primitiveTag) {
        super();
        this.primitive = new INTEGER(primitiveTag);
        this.items = new SEQUENCE();
        this.hasBits = false;
    }

    public void setItems(SEQUENCE items) {
        this.items = items;
    }

    /**
     * Replaces any earlier bits with a string of exactly bitNumber + 1 bits in which only
     * bitNumber is on. For bitNumber 0 that is a one-bit string holding 1. A negative bitNumber
     * makes BitSet throw.
     */
    public void setBit(int bitNumber) {
        BitSet bitSet = new BitSet(bitNumber + 1);
        bitSet.set(bitNumber);
        this.bits = new BIT_STRING(bitSet, bitNumber + 1);
        this.hasBits = true;
    }

    /**
     * Wraps value in a UTF8String and appends it. If that conversion throws
     * CharConversionException, nothing is added and Assert.notReached is called with the message
     * found under MESSAGE_KEY.
     */
    public void addString(String value) {
        try {
            this.items.addElement(new UTF8String(value));
        } catch (CharConversionException e) {
            Assert.notReached(MessageManager.getMessage(MESSAGE_KEY));
        }
    }

    public void addValue(UTF8String item) {
        this.items.addElement(item);
    }

    public Tag getTag() {
        return TAG;
    }

    public void encode(OutputStream o) throws IOException {
        this.encode(TAG, o);
    }

    /**
     * Example when NodeCache.getNodes() is non-null: primitive 3, two strings and hasBits false
     * encode as SEQUENCE { INTEGER 3, SEQUENCE { two UTF8Strings } } under the given tag.
     */
    public void encode(Tag tag, OutputStream o) throws IOException {
        SEQUENCE sequence = new SEQUENCE();
        sequence.addElement(this.primitive);
        XmlNodeBase[] nodes = NodeCache.getNodes();

        // items are written only when present, bits only when set
        int count = this.items.size();
        if (nodes != null) {
            if (count > 0) {
                sequence.addElement(this.items);
            }

            count = this.hasBits ? 1 : 0;
        }

        if (count != 0) {
            sequence.addElement(this.bits);
        }

        sequence.encode(tag, o);
    }

    public static NumberedRecordDecoder getDecoder() {
        return DECODER;
    }
}
