/*
 * Pairs an OBJECT_IDENTIFIER with an optional ANY value and encodes them as a SEQUENCE of one or
 * two elements. The constructor fills the sequence once, and encode writes it unchanged. The
 * static initializer decodes a two-block string table into seven public labels. Decoding goes
 * through the shared NamedValueDecoder, which reaches the private tag through getTagConstant.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ANY;

public class NamedValue implements ASN1Value {

    
    
    public final static String labelA;

    public final static String labelB;

    public final static String labelC;

    public final static String labelD;

    public final static String labelE;

    public final static String labelF;

    public final static String labelG;

    /**
     * Holds the encoded form built in the constructor; tag and payload keep the same objects for
     * the getters.
     */
    private SEQUENCE elements;

    private OBJECT_IDENTIFIER tag;

    private ANY payload;

    // decodes the class's string table, held in two blocks with their own keys
    static {
        
        String[] decoded = new String[7];

        int count = 0;
        String data = "";
        int dataLength = data.length();

        int chunkLength = 18;
        int pos = -1;
        // The two blocks use the same seven-mask cycle but different keys; this one applies to the
        // first block.
        int key = 109;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 110;
                        break;
                    case 1:
                        mask = 38;
                        break;
                    case 2:
                        mask = 32;
                        break;
                    case 3:
                        mask = 121;
                        break;
                    case 4:
                        mask = 116;
                        break;
                    case 5:
                        mask = 60;
                        break;
                    default:
                        mask = 110;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();

            pos += chunkLength;
            // Within a block, each later chunk length is read from the character after the chunk.
            // When a block runs out, control falls through to the block switch below.
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }

            // The second time a block runs out the loop ends, so both blocks together must supply
            // exactly seven entries for the array.
            if (secondPart) {
                break;
            }

            // Resets the position and first chunk length and switches the key, so the second block
            // is read just like the first.
            secondPart = true;
            data = "";
            dataLength = data.length();
            chunkLength = 18;
            pos = -1;
            key = 107;
        }

        // Table indices are assigned to the labels out of order; this mapping is the only link
        // between a position in the table and a label.
        labelF = decoded[5];
        labelB = decoded[3];
        labelC = decoded[2];
        labelE = decoded[1];
        labelD = decoded[6];
        labelA = decoded[4];
        labelG = decoded[0];
    }

    private final static Tag TAG = SEQUENCE.TAG;

    public  NamedValue(OBJECT_IDENTIFIER tag,ANY value) {

        elements = new SEQUENCE();

        elements.addElement(tag);
        // A null value gives a one-element sequence, and getPayload then returns null.
        if (value!=null) {
            elements.addElement(value);
        }
        this.tag=tag;
        this.payload=value;
    }

    public OBJECT_IDENTIFIER getTagValue() {
        return tag;
    }

    public ANY getPayload() {
        return payload;
    }

    @Override
    public Tag getTag() {
        return TAG;
    }

    @Override
    public void encode(OutputStream join) throws IOException {
        elements.encode(join);
    }

    @Override
    public void encode(Tag tag, OutputStream join) throws IOException {
        elements.encode(tag,join);
    }

    private static final NamedValueDecoder DECODER = 
        new NamedValueDecoder();

    public static NamedValueDecoder getDecoder() {
        return DECODER;
    }

    /**
     * Package-private so NamedValueDecoder can match and default to the same tag.
     */
    static Tag getTagConstant() {
        return TAG;
    }

    
    
}
