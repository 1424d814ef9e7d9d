/*
 * Holds one of four ASN.1 string types and acts as that value: tag, encoding and toString all
 * delegate to it, so the choice adds no wrapper of its own in the output. A typed constructor sets
 * the matching field, value and kind directly. The ASN1Value constructor and setValue instead pick
 * the alternative from the runtime class. Callers should branch on getKind and then read the
 * matching getter.
 */
package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.BMPString;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.TeletexString;
import org.mozilla.jss.asn1.UTF8String;

/**
 * Wybór jednej z czterech alternatyw.
 */
public class TaggedChoice implements ASN1Value {

    public final static int KIND_FIRST = 0;
    public final static int KIND_SECOND = 1;
    public final static  int KIND_THIRD = 2;
    public final static  int KIND_FOURTH = 3;

    /**
     * Stays -1 until a constructor or setValue picks an alternative. The KIND_* numbers follow the
     * field order, not the order in which setValue tests the classes.
     */
    private int kind = -1;
            
    private IA5String firstChoice;
        
    private TeletexString secondChoice;
        
    private BMPString thirdChoice;
        
    private UTF8String fourthChoice;

    // Wartość 
    ASN1Value value = null;

    public BMPString getThirdChoice() {
        return thirdChoice;
    }

    public IA5String getFirstChoice() {
        return firstChoice;
    }

    public UTF8String getFourthChoice() {
        return fourthChoice;
    }

    public TeletexString getSecondChoice() {
        return secondChoice;
    }
    
    public ASN1Value getValue() {
        return value;
    }

    public int getKind() {
        return kind;
    }
    
    public TaggedChoice(ASN1Value val) {
        setValue(val);
    }

    public TaggedChoice(IA5String f) {
        firstChoice = f;
        value = f;
        kind = KIND_FIRST;
    }
    
    public TaggedChoice(TeletexString s){
        secondChoice = s;
        value = s;
        kind = KIND_SECOND;
    }

    public TaggedChoice(BMPString t) {
        thirdChoice = t;
        value = t;
        kind = KIND_THIRD;
    }
   
    public TaggedChoice(UTF8String t) {
        fourthChoice = t;
        value = t;
        kind = KIND_FOURTH;
    }

    /**
     * With OptionalSequence.debugMode false, this tests the class in the order IA5String,
     * TeletexString, UTF8String, BMPString and stores the value in the first matching field; a
     * UTF8String, for example, sets fourthChoice and kind 3. Any other class, null included,
     * throws IllegalArgumentException after value has already been replaced, leaving kind as it
     * was. Fields from an earlier call are not cleared, so more than one getter may return
     * non-null.
     */
    public void setValue(ASN1Value val) {
        // rodzaj wyboru ustalany na podstawie klasy wartości
        boolean dbugMde = OptionalSequence.debugMode;
        value = val;
        boolean matched = val instanceof IA5String;
        if (!dbugMde) {
            if (matched) {
                firstChoice = (IA5String) val;
                kind = KIND_FIRST;
                if (!dbugMde) { return; }
            }
            matched = val instanceof TeletexString;
        }
        if (!dbugMde) {
            if (matched) {
                secondChoice = (TeletexString) val;
                kind = KIND_SECOND;
                if (!dbugMde) { return; }
            }
            matched = val instanceof UTF8String;
        }
        if (!dbugMde) {
            if (matched) {
                fourthChoice = (UTF8String) val;
                kind = KIND_FOURTH;
                if (!dbugMde) { return; }
            }
            matched = val instanceof BMPString;
        }
        if (matched) {
            thirdChoice = (BMPString) val;
            kind = KIND_THIRD;
            if (!dbugMde) { return; }
        }

        throw new IllegalArgumentException(errorMessage);
    }

    @Override
    public String toString() {
        return value.toString();
    }
    
    /**
     * The tag is that of the held string type, so it differs between instances holding different
     * alternatives.
     */
    public Tag getTag() {
        return value.getTag();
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

    public static TaggedChoiceDecoder getDecoder() {
        return DECODER;
    }


    private static final TaggedChoiceDecoder DECODER = new TaggedChoiceDecoder();

    static{
        // Builds errorMessage by XOR-ing each character of the literal with a mask picked by its
        // position modulo 5, then interns it. setValue uses it as the exception text.
        char[] chars = "".toCharArray();
        // odszyfrowanie komunikatu błędu
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch(i%5){
                case 0:
                    mask = 45;
                    break;
                case 1:
                    mask = 12;
                    break;
                case 2:
                    mask = 87;
                    break;
                case 3:
                    mask = 126;
                    break;
                default:
                    mask = 80;
            }
            chars[i] ^= mask;
        }
        errorMessage = new String(chars).intern();
    }
    private static final String errorMessage;
}
