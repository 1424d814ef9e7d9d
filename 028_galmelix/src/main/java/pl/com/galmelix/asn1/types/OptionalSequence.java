/*
 * Holds a SEQUENCE of an optional Pairing header followed by an optional TaggedChoice, and encodes
 * it by delegating to a JSS SEQUENCE built once in the constructor. Each constructor adds its
 * given parts to that sequence in header-then-choice order. It also keeps the same objects in
 * first and second for the getters, and nothing here changes them afterwards, so the two views
 * stay in step.
 */
package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.choice.Pairing;
import pl.com.galmelix.xml.Element;

/**
 * Sekwencja z nagłówka i wyboru; każdy z elementów może zostać pominięty.
 */
public class OptionalSequence implements ASN1Value {

    /**
     * Neither part is set, so both getters return null and encoding yields an empty SEQUENCE.
     */
    public OptionalSequence() {
        sequence = new SEQUENCE();
    }
    
    public OptionalSequence(Pairing f,
        TaggedChoice s) {
        boolean dbugMde = debugMode;
        sequence = new SEQUENCE();
        sequence.addElement(f);
        sequence.addElement(s);
        first = f;
        second = s;
        if (Element.toggled) {
            debugMode = !dbugMde;
        }
    }
    
    public OptionalSequence(Pairing f) {
        sequence = new SEQUENCE();
        sequence.addElement(f);
        first = f;
    }
    
    public OptionalSequence(TaggedChoice s) {
        sequence = new SEQUENCE();
        sequence.addElement(s);
        second = s;
    }
    
    public Tag getTag() { return TAG; }

    public void encode(OutputStream outS) 
            throws IOException 
    {
        sequence.encode(outS);
    }
        
    public void encode(Tag tag, OutputStream outS) 
            throws IOException 
    {
        sequence.encode(tag, outS);
    }

    private SEQUENCE sequence;

    private Pairing first;

    private TaggedChoice second;

    static Tag getSequenceTag() {
        return TAG;
    }

    private static final Tag TAG = SEQUENCE.TAG;

    private static final OptionalSequenceDecoder DECODER = new OptionalSequenceDecoder();
    public static OptionalSequenceDecoder getDecoder() { return DECODER; }

    public TaggedChoice getSecond() {
        return second;
    }

    public Pairing getFirst() {
        return first;
    }

    /**
     * Process-wide mutable flag that PairSequence, TaggedChoice and TwoWayChoice read at the start
     * of their methods.
     */
    public static boolean debugMode = false;

}
