/*
 * Builds a message record from an INTEGER version, an optional SEQUENCE of UTF8String texts and an
 * optional BIT_STRING, and encodes them as one SEQUENCE. Texts are appended to the payload with
 * addText or addValue. The bit string is either given directly or built from a single bit index.
 * encode assembles a fresh SEQUENCE from the current fields on each call, leaving out the payload
 * when it is empty and the bits when bitsPresent is false; MessageRecordDecoder mirrors this with
 * optional elements.
 */
package pl.com.galmelix.asn1;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.BitSet;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTF8String;

import pl.com.galmelix.crypto.engine.texts.MessageManager;

public class MessageRecord implements org.mozilla.jss.asn1.ASN1Value {

private 	org.mozilla.jss.asn1.INTEGER version;
private SEQUENCE payload;
private 	org.mozilla.jss.asn1.BIT_STRING bits;
private boolean bitsPresent;
public static final int KIND_0 = 0;
public static final int KIND_1 = 1;
public static final int KIND_2 = 2;
public static final int KIND_3 = 3;
public static final int KIND_4 = 4;
public static final int KIND_5 = 5;
public static final int KIND_6 = 6;
public static final int LEVEL_0 = 0;
public static final int LEVEL_2 = 2;
public static final int LEVEL_5 = 5;
public static final int LEVEL_14 = 14;
public static final int LEVEL_15 = 15;
public static final int LEVEL_16 = 16;
public static final int LEVEL_17 = 17;
public static final int LEVEL_25 = 25;
public boolean isBitsPresent() {
	return bitsPresent;
}
public void setBitsPresent(boolean bitsPresent) {
	this.bitsPresent = bitsPresent;
}
public org.mozilla.jss.asn1.BIT_STRING getBits() {
	return bits;
}
/**
 * Assigned in the static initializer and used only as the lookup key for the failure message in
 * addText.
 */
private static final String messageKey;
public org.mozilla.jss.asn1.INTEGER getVersion() {
    return version;
}

public SEQUENCE getPayload() {
    return payload;
}

public MessageRecord(int version, org.mozilla.jss.asn1.BIT_STRING messageBits) {
    this.version = new org.mozilla.jss.asn1.INTEGER(version);
    payload = new SEQUENCE();
    this.bits = messageBits;
    bitsPresent = true;
}

/**
 * Gives the record a bit string with exactly one bit set, through setBitIndex.
 */
public MessageRecord(int version, int bitIndex) {
    this.version = new org.mozilla.jss.asn1.INTEGER(version);
    payload = new SEQUENCE();
    setBitIndex(bitIndex);
}
 
public MessageRecord(int version) {
    this.version = new org.mozilla.jss.asn1.INTEGER(version);
    payload = new SEQUENCE();
    bitsPresent = false;
}

public void setPayload(SEQUENCE payload) {
    this.payload = payload;
}

public void setBitIndex(int index) {
    // The length is index + 1, so the set bit is the last one: index 3 gives a four-bit string
    // with only bit 3 set. A negative index makes BitSet throw.
    BitSet bitSet = new BitSet(index + 1);
    bitSet.set(index);
    bits = new org.mozilla.jss.asn1.BIT_STRING(bitSet, index + 1);
    bitsPresent = true;
}

public void addText(String text) {
    try {
        payload.addElement(new UTF8String(text));
    } catch (CharConversionException e) {
        // The checked exception from UTF8String is not propagated. The failure goes to
        // Assert.notReached with a message looked up by messageKey, and no element is added.
        org.mozilla.jss.util.Assert.notReached(MessageManager.getMessage(messageKey));
    }
}

public void addValue(UTF8String value) {
    payload.addElement( value);
}

static public final Tag tag;
public Tag getTag() {
    return tag;
}
public void encode(OutputStream ostream) throws IOException {
    encode(tag, ostream);
}

public void encode(Tag tag, OutputStream ostream)
        throws IOException {
    SEQUENCE sequence = new SEQUENCE();
    sequence.addElement(version);
    // An empty payload is left out entirely, so version 1 with no texts and bit index 0 encodes as
    // SEQUENCE { INTEGER 1, BIT STRING }.
    if (payload.size() > 0) {
        sequence.addElement(payload);
    }
    if (bitsPresent) {
        sequence.addElement(bits);
    }
    sequence.encode(tag, ostream);
}

private static final MessageRecordDecoder decoder;
public static MessageRecordDecoder getDecoder() {
    return decoder;
}
static {
    char[] obfChars = "".toCharArray();
    // XOR-decodes the message key; the first character is always processed
    int index = 0;
    do {
        int key;
        switch (index % 7) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 121;
                break;
            case 2:
                key = 126;
                break;
            case 3:
                key = 33;
                break;
            case 4:
                key = 78;
                break;
            case 5:
                key = 10;
                break;
            default:
                key = 117;
                break;
        }
        // Each character is XORed with 122 XOR a key chosen by its index modulo 7, so the key
        // cycle repeats every seven characters.
        obfChars[index] = (char) (obfChars[index] ^ (122 ^ key));
        index++;
    } while (index < obfChars.length);
    messageKey = new String(obfChars).intern();
    // The static final fields declared without initializers, tag and decoder included, get their
    // only values here when the class initializes.
    tag = org.mozilla.jss.asn1.SEQUENCE.TAG;
    decoder = new MessageRecordDecoder();
}
}
