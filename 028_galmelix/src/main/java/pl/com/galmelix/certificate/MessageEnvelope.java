/*
 * Models a versioned message as a SEQUENCE of an INTEGER version, an optional SEQUENCE of UTF8
 * texts and an optional BIT STRING. Constructors fix the version and start an empty body. Texts
 * are appended with addText or addValue, and the bit string is supplied, sized with
 * setBitStringSize, or marked absent. The output sequence is assembled afresh on each encode call
 * from the current fields, so changes made between calls appear in the next encoding.
 * MessageEnvelopeDecoder reads the same layout back.
 */
package pl.com.galmelix.certificate;

import org.mozilla.jss.util.Assert;
import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.BitSet;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTF8String;

import pl.com.galmelix.crypto.engine.texts.MessageManager;

/**
 * koperta wiadomości
 */
public class MessageEnvelope implements ASN1Value {
    
    /**
     * The decoder uses TAG_ZERO to TAG_TWO as element positions: version, body and bit string.
     */
    public static final int TAG_ZERO = 0;
    public static final int TAG_ONE = 1;
    public static final int TAG_TWO = 2;
    public static final int TAG_THREE = 3;
    public static final int TAG_FOUR = 4;
    public static final int TAG_FIVE = 5;
    public static final int TAG_SIX = 6;

    public static final int SLOT_ZERO = 0;
    public static final int SLOT_TWO = 2;
    public static final int SLOT_FIVE = 5;
    public static final int SLOT_FOURTEEN = 14;
    public static final int SLOT_FIFTEEN = 15;
    public static final int SLOT_SIXTEEN = 16;
    public static final int SLOT_SEVENTEEN = 17;
    public static final int SLOT_TWENTYFIVE = 25;

    // wersja
    private INTEGER version;
    
    // treść - sekwencja napisów
    private SEQUENCE body;

    // ciąg bitów
    private BIT_STRING bitString;
    
    // czy ciąg bitów jest kodowany
    private boolean bitStringPresent;

    public boolean isBitStringPresent() {
        return bitStringPresent;
    }

    /**
     * Only the flag changes here. Turning it on needs bitString to have been set by a constructor
     * or by setBitStringSize.
     */
    public void setBitStringPresent(boolean bitStringPresent) {
        this.bitStringPresent = bitStringPresent;
    }

    public BIT_STRING getBitString() {
        return bitString;
    }

    public INTEGER getVersion() {
        return version;
    }

    public SEQUENCE getBody() {
        return body;
    }
        
    
    
    public MessageEnvelope(int versionx, BIT_STRING bitStringx) {
        version = new INTEGER(versionx);
        body = new SEQUENCE();
        bitString = bitStringx;
        bitStringPresent = true;
    }

    public MessageEnvelope(int versionx, int bitStringSizex) {
        version = new INTEGER(versionx);
        body = new SEQUENCE();
        setBitStringSize(bitStringSizex);
    }
        
    public MessageEnvelope(int versionx) {
        version = new INTEGER(versionx);
        body = new SEQUENCE();
        bitStringPresent = false;
    }

    
    
    public void setBody(SEQUENCE bodyx) {
        body = bodyx;
    }

    /**
     * Makes a bit string of size + 1 bits whose only set bit is the last; size 7, for example,
     * gives 8 bits with only bit 7 set. A negative size makes BitSet throw.
     */
    public void setBitStringSize(int size) {
        BitSet bs = new BitSet(size + 1);
        // ustawia ostatni bit
        bs.set(size);
        // ustawia rozmiar zestawu bitów na (size + 1)
        bitString = new BIT_STRING(bs, size + 1);
        bitStringPresent = true;
    }

    /**
     * A text that UTF8String rejects is reported through Assert.notReached with a MessageManager
     * message looked up by errorKey, and nothing is added to body.
     */
    public void addText(String str) {
        try {
            body.addElement(new UTF8String(str));
        } catch (CharConversionException e) {
            Assert.notReached(MessageManager.getMessage(errorKey));
        }
    }

    public void addValue(UTF8String val) {
        body.addElement(val);
    }
    
    public Tag getTag() { 
        return SEQUENCE_TAG; 
    }

    public void encode(OutputStream outS) 
            throws IOException 
    {
        encode(SEQUENCE_TAG, outS);
    }
    
    /**
     * Builds a new outer SEQUENCE on each call, so the fields are never altered. The given tag
     * replaces the universal SEQUENCE tag only on that outer sequence.
     */
    public void encode(Tag tag, OutputStream outS) 
            throws IOException 
    {
        // obiekt o dynamicznej zawartości (dynamic sequence contents) 
        SEQUENCE outseq = new SEQUENCE();

        // pozycja pierwsza: wersja
        outseq.addElement(version);
        // druga pozycja: treść, tylko gdy nie jest pusta
        int l = body.size();
        // With Config.mode 0, an empty body is left out entirely and the bit string is written
        // only when bitStringPresent is set. An envelope with no texts and no bit string thus
        // encodes as just the version.
        if (Config.mode == 0) {
            if (l>0)
                // dodaj do sekwencji
                outseq.addElement(body);
            l = bitStringPresent ? 1 : 0;
        }
        // trzecia pozycja: ciąg bitów
        if (l!=0)
            // dodaj do sekwencji
            outseq.addElement(bitString);
        outseq.encode(tag, outS);
    }

    public static MessageEnvelopeDecoder getDecoder() {
        return DECODER;
    }
    
    public static final Tag SEQUENCE_TAG = SEQUENCE.TAG;
    
    private static final MessageEnvelopeDecoder DECODER = new MessageEnvelopeDecoder();

    static{
        // Builds errorKey by XOR-ing each character of the literal with a mask picked by its
        // position modulo 5, then interns it. addText passes it to MessageManager.
        char[] chars = "".toCharArray();
        // odszyfrowanie klucza komunikatu
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch(i%5){
                case 0:
                    mask = 75;
                    break;
                case 1:
                    mask = 32;
                    break;
                case 2:
                    mask = 12;
                    break;
                case 3:
                    mask = 104;
                    break;
                default:
                    mask = 38;
            }
            chars[i] ^= mask;
        }
        errorKey = new String(chars).intern();
    }
    private static final String errorKey;
}
