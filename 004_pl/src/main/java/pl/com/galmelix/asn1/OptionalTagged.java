package pl.com.galmelix.asn1;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.BitSet;

import pl.com.galmelix.crypto.engine.texts.MessageManager;

/**
 * OptionalTagged is an ASN.1 SEQUENCE of a number, followed by optional
 * string elements and optional bits.
 */
public class OptionalTagged implements org.mozilla.jss.asn1.i {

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

    public org.mozilla.jss.asn1.j getBits() {
        return bits;
    }

    public org.mozilla.jss.asn1.ax getNumber() {
        return number;
    }

    public org.mozilla.jss.asn1.ac getElements() {
        return elements;
    }

    private org.mozilla.jss.asn1.ax number;

    private org.mozilla.jss.asn1.ac elements;

    private org.mozilla.jss.asn1.j bits;

    private boolean hasBits;


    public OptionalTagged( int number, org.mozilla.jss.asn1.j bits ) {
        this.number = new org.mozilla.jss.asn1.ax( number );
        this.elements = new org.mozilla.jss.asn1.ac();
        this.bits = bits;
        this.hasBits = true;
    }

    public OptionalTagged( int number, int bit ) {
        this.number = new org.mozilla.jss.asn1.ax( number );
        this.elements = new org.mozilla.jss.asn1.ac();
        setSingleBit( bit );
    }

    public OptionalTagged( int number ) {
        this.number = new org.mozilla.jss.asn1.ax( number );
        this.elements = new org.mozilla.jss.asn1.ac();
        this.hasBits = false;
    }

    public void setElements( org.mozilla.jss.asn1.ac elements ) {
        this.elements = elements;
    }

    public void setSingleBit( int value ) {
        BitSet bitSet = new BitSet( value + 1 );
        bitSet.set( value );
        bits = new org.mozilla.jss.asn1.j( bitSet, value + 1 );
        hasBits = true;
    }

    public void addString( String string ) {
        try {
            elements.a( new org.mozilla.jss.asn1.z( string ) );
        } catch (CharConversionException cce) {
            org.mozilla.jss.util.f.a( MessageManager.getMessage( messageKey ) );
        }
    }

    public void addElement( org.mozilla.jss.asn1.z element ) {
        elements.a( element );
    }

    public org.mozilla.jss.asn1.ah getTag() {
        return TAG;
    }

    public static final org.mozilla.jss.asn1.ah TAG = org.mozilla.jss.asn1.ac.e;

    public void encode( OutputStream out ) throws IOException {
        encode( TAG , out );
    }

    public void encode(org.mozilla.jss.asn1.ah implicitTag, OutputStream out )
        throws IOException {
        org.mozilla.jss.asn1.ac wrapper = new org.mozilla.jss.asn1.ac();
        String[] options = AsnOptions.getOptions();
        wrapper.a( number );
        int size = elements.a();
        boolean withBits;
        if (options == null) {
            if (size > 0) {
                wrapper.a( elements );
            }
            withBits = hasBits;
        } else {
            withBits = size != 0;
        }
        if (withBits) {
            wrapper.a( bits );
        }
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
