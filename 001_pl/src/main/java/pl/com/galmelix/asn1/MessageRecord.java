package pl.com.galmelix.asn1;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.BitSet;

import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.z;

import pl.com.galmelix.crypto.engine.texts.MessageManager;

public class MessageRecord implements org.mozilla.jss.asn1.j {

private 	org.mozilla.jss.asn1.ar version;
private aa payload;
private 	org.mozilla.jss.asn1.k bits;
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
public org.mozilla.jss.asn1.k getBits() {
	return bits;
}
private static final String messageKey;
public org.mozilla.jss.asn1.ar getVersion() {
    return version;
}

public aa getPayload() {
    return payload;
}

public MessageRecord(int version, org.mozilla.jss.asn1.k messageBits) {
    this.version = new org.mozilla.jss.asn1.ar(version);
    payload = new aa();
    this.bits = messageBits;
    bitsPresent = true;
}

public MessageRecord(int version, int bitIndex) {
    this.version = new org.mozilla.jss.asn1.ar(version);
    payload = new aa();
    setBitIndex(bitIndex);
}
 
public MessageRecord(int version) {
    this.version = new org.mozilla.jss.asn1.ar(version);
    payload = new aa();
    bitsPresent = false;
}

public void setPayload(aa payload) {
    this.payload = payload;
}

public void setBitIndex(int index) {
    BitSet bitSet = new BitSet(index + 1);
    bitSet.set(index);
    bits = new org.mozilla.jss.asn1.k(bitSet, index + 1);
    bitsPresent = true;
}

public void addText(String text) {
    try {
        payload.a(new z(text));
    } catch (CharConversionException e) {
        org.mozilla.jss.util.f.a(MessageManager.getMessage(messageKey));
    }
}

public void addValue(z value) {
    payload.a( value);
}

static public final af tag;
public af a_3() {
    return tag;
}
public void a(OutputStream ostream) throws IOException {
    a(tag, ostream);
}

public void a(af tag, OutputStream ostream)
        throws IOException {
    aa sequence = new aa();
    sequence.a(version);
    if (payload.a_4() > 0) {
        sequence.a(payload);
    }
    if (bitsPresent) {
        sequence.a(bits);
    }
    sequence.a(tag, ostream);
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
        obfChars[index] = (char) (obfChars[index] ^ (122 ^ key));
        index++;
    } while (index < obfChars.length);
    messageKey = new String(obfChars).intern();
    tag = org.mozilla.jss.asn1.aa.d;
    decoder = new MessageRecordDecoder();
}
}
