/*
 * Holds an INTEGER number, a SEQUENCE of UTF8String elements and an optional BIT STRING, and
 * encodes them as one SEQUENCE. Every constructor sets the number and an empty element list. Bits
 * come as a ready BIT_STRING, as one set bit built by setSingleBit, or not at all. Strings are
 * appended with addString or addElement, or the whole list is swapped by setElements, which
 * OptionalTagDecoder uses after parsing. With no options set, the hasBits flag, not a null check
 * on bits, decides whether encode writes the bit string.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.util.Assert;
import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.asn1.ASN1Value;
import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.BitSet;

import pl.com.galmelix.crypto.engine.texts.MessageManager;

/**
 * OptionalTagged is an ASN.1 SEQUENCE of a number, followed by optional
 * string elements and optional bits.
 */
public class OptionalTagged implements ASN1Value {

    public final static int ZERO = 0;

    public final static int ONE = 1;

    public final static int TWO = 2;

    public final static int THREE = 3;

    public final static int FOUR = 4;

    public final static int FIVE = 5;

    public final static int SIX = 6;

    public final static int ZERO_OPTION = 0;

    public final static int TWO_OPTION = 2;

    public final static int FIVE_OPTION = 5;

    public final static int FOURTEEN = 14;

    public final static int FIFTEEN = 15;

    public final static int SIXTEEN = 16;

    public final static int SEVENTEEN = 17;

    public final static int TWENTY_FIVE = 25;

    public boolean getHasBits() {
        return hasBits;
    }

    public void setHasBits( boolean hasBits ) {
        this.hasBits = hasBits;
    }

    public BIT_STRING getBits() {
        return bits;
    }

    public INTEGER getNumber() {
        return number;
    }

    public SEQUENCE getElements() {
        return elements;
    }

    private INTEGER number;

    private SEQUENCE elements;

    private BIT_STRING bits;

    /**
     * Set true by the bit-taking constructors and setSingleBit, and false by the number-only
     * constructor. setHasBits changes it without touching bits.
     */
    private boolean hasBits;


    /**
     * Sets hasBits true even when bits is null. The decoder passes null here when options are set
     * and no bit string was decoded.
     */
    public OptionalTagged( int number, BIT_STRING bits ) {
        this.number = new INTEGER( number );
        this.elements = new SEQUENCE();
        this.bits = bits;
        this.hasBits = true;
    }

    public OptionalTagged( int number, int bit ) {
        this.number = new INTEGER( number );
        this.elements = new SEQUENCE();
        setSingleBit( bit );
    }

    public OptionalTagged( int number ) {
        this.number = new INTEGER( number );
        this.elements = new SEQUENCE();
        this.hasBits = false;
    }

    public void setElements( SEQUENCE elements ) {
        this.elements = elements;
    }

    /**
     * Builds a bit string of value + 1 bits with only the last one set. For value 3, the BitSet
     * holds bit 3 and the length is 4, so bits 0 to 2 are zero. A negative value throws from
     * BitSet.
     */
    public void setSingleBit( int value ) {
        BitSet bitSet = new BitSet( value + 1 );
        bitSet.set( value );
        bits = new BIT_STRING( bitSet, value + 1 );
        hasBits = true;
    }

    public void addString( String string ) {
        // A conversion failure is not declared to the caller. It goes to Assert.notReached with a
        // message looked up by messageKey.
        try {
            elements.addElement( new UTF8String( string ) );
        } catch (CharConversionException cce) {
            Assert.notReached( MessageManager.getMessage( messageKey ) );
        }
    }

    public void addElement( UTF8String element ) {
        elements.addElement( element );
    }

    public Tag getTag() {
        return TAG;
    }

    public static final Tag TAG = SEQUENCE.TAG;

    public void encode( OutputStream out ) throws IOException {
        encode( TAG , out );
    }

    public void encode(Tag implicitTag, OutputStream out )
        throws IOException {
        SEQUENCE wrapper = new SEQUENCE();
        String[] options = AsnOptions.getOptions();
        wrapper.addElement( number );
        int size = elements.size();
        boolean withBits;
        // With no options set, the number is always written, the element list only when it is
        // non-empty, and the bits only when hasBits is true. For example, number 2 with no strings
        // and no bits encodes as a one-element SEQUENCE. With options set, the list is never
        // written, and bits follow the number only when the list is non-empty.
        if (options == null) {
            if (size > 0) {
                wrapper.addElement( elements );
            }
            withBits = hasBits;
        } else {
            withBits = size != 0;
        }
        if (withBits) {
            wrapper.addElement( bits );
        }
        // The SEQUENCE is encoded under the caller's implicit tag. The untagged encode passes TAG.
        wrapper.encode( implicitTag, out );
    }

    public static OptionalTagDecoder getDecoder() {
        return decoder;
    }

    private static final OptionalTagDecoder decoder = new OptionalTagDecoder();

    private static final String messageKey;

    // the key is stored XOR-masked and unmasked on class load
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 108;
                    break;
                case 4:
                    key = 103;
                    break;
                case 5:
                    key = 11;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (38 ^ key));
            index++;
        } while (index < chars.length);
        messageKey = new String(chars).intern();
    }

}
