/*
 * Holds either an IA5String or an OptionalSequence and stands in for it: getTag and both encode
 * methods delegate to the held value, so the output carries only that value's own tag. Kind is set
 * by the typed constructors or, for an untyped value, by setValue from the runtime class.
 */
package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.IA5String;

/**
 * Wybór jednej z dwóch alternatyw.
 */
public class TwoWayChoice implements ASN1Value {

    public final static int KIND_ZERO = 0;
    public final static int KIND_ONE = 1;

    /**
     * -1 until an alternative is chosen; KIND_ZERO marks the IA5String and KIND_ONE the
     * OptionalSequence.
     */
    private int kind = -1;
    
    private IA5String firstChoice;
       
    private OptionalSequence secondChoice;
    
    ASN1Value value = null;

    public TwoWayChoice(ASN1Value val) {
        setValue(val);
    }

    public ASN1Value getValue() {
        return value;
    }

    public int getKind() {
        return kind;
    }

    public IA5String getFirstChoice() {
        return firstChoice;
    }

    public OptionalSequence getSecondChoice() {
        return secondChoice;
    }
    
    public static TwoWayChoiceDecoder getDecoder() {
        return DECODER;
    }

    private static final TwoWayChoiceDecoder DECODER = new TwoWayChoiceDecoder();

    public TwoWayChoice(IA5String r) {
        value = r;
        firstChoice = r;
        kind = KIND_ZERO;
    }


    /**
     * With OptionalSequence.debugMode false, this tests for an IA5String first and then for an
     * OptionalSequence; an OptionalSequence, for example, sets secondChoice and kind 1. Any other
     * class, or null, throws IllegalArgumentException after value has been overwritten. The other
     * alternative's field keeps any earlier content.
     */
    public void setValue(ASN1Value val) {
        // rodzaj wyboru ustalany na podstawie klasy wartości
        boolean dbugMde = OptionalSequence.debugMode;
        value = val;
        boolean matched = val instanceof IA5String;
        if(!dbugMde) {
            if (matched) {
                firstChoice = (IA5String) val;
                kind = KIND_ZERO;
                if(!dbugMde) {
                    return;
                }
            }
            matched = val instanceof OptionalSequence;
        }
        if (matched) {
            secondChoice = (OptionalSequence) val;
            kind = KIND_ONE;
            if(!dbugMde) {
                return;
            }
        }

        throw new IllegalArgumentException(errorMessage);
    }

    public Tag getTag() {
        return value.getTag();
    }
    
    public TwoWayChoice(OptionalSequence os) {
        value = os;
        secondChoice = os;
        kind = KIND_ONE;
    }

    public void encode(OutputStream outS)
        throws IOException
    {
        value.encode(outS);
    }

    public void encode(Tag tag, OutputStream outS)
        throws IOException
    {
        value.encode(tag, outS);
    }

    static{
        // Builds errorMessage as TaggedChoice does: each character of the literal is XOR-ed with a
        // mask chosen by its position modulo 5, and the result is interned.
        char[] chars = "".toCharArray();
        // odszyfrowanie komunikatu błędu
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch(i%5){
                case 0:
                    mask = 12;
                    break;
                case 1:
                    mask = 91;
                    break;
                case 2:
                    mask = 59;
                    break;
                case 3:
                    mask = 60;
                    break;
                default:
                    mask = 63;
            }
            chars[i] ^= mask;
        }
        errorMessage = new String(chars).intern();
    }

    private static final String errorMessage;
}
