/*
 * Decodes the SEQUENCE form of OptionalTagged: a required INTEGER, then an optional SEQUENCE OF
 * UTF8String, then an optional BIT STRING. The untagged decode passes OptionalTagged.TAG to the
 * tagged one, which parses through the inner template and builds an OptionalTagged from the three
 * slots. Absent optional slots come back as null elements, and these nulls decide which
 * constructor is used.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.asn1.ASN1Template;
import java.io.IOException;
import java.io.InputStream;

/**
 * OptionalTagDecoder decodes OptionalTagged values.
 */
public class OptionalTagDecoder implements ASN1Template {

    private SEQUENCE.Template decoder = new SEQUENCE.Template();

    public OptionalTagDecoder() {
        decoder.addElement( INTEGER.getTemplate() );
        decoder.addOptionalElement( new SEQUENCE.OF_Template( UTF8String.getTemplate() ) );
        decoder.addOptionalElement( BIT_STRING.getTemplate() );
    }

    @Override
    public boolean tagMatch(Tag tag ) {
        return OptionalTagged.TAG.equals( tag );
    }

    @Override
    public ASN1Value decode( InputStream is ) throws org.mozilla.jss.asn1.InvalidBERException,
        IOException {
        return decode( OptionalTagged.TAG , is );
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream is ) throws org.mozilla.jss.asn1.InvalidBERException,
        IOException {
        // intValue follows BigInteger rules, so a number wider than 32 bits keeps only its low 32
        // bits.
        SEQUENCE sequence =
            (SEQUENCE) decoder.decode( tag, is );
        String[] options = AsnOptions.getOptions();
        OptionalTagged optionalTagged;
        BIT_STRING maybeBits =
            (BIT_STRING) sequence.elementAt( 2 );
        // With no bits and no options set, the number-only constructor leaves hasBits false, so
        // re-encoding omits the bit string. Otherwise the bits, possibly null, are kept and
        // hasBits is true.
        if (maybeBits == null && options == null) {
        	optionalTagged =
                new OptionalTagged(
                         ((INTEGER) sequence.elementAt( 0 ) ).intValue());
        } else {
        	optionalTagged =
                new OptionalTagged(
                         ((INTEGER) sequence.elementAt( 0 ) ).intValue(),
                         maybeBits );
        }
        // The decoded string list replaces the empty SEQUENCE the constructor made, and the same
        // object is kept.
        if (sequence.elementAt( 1 ) != null) {
        	optionalTagged.setElements(
                (SEQUENCE) sequence.elementAt( 1 ) );
        }
        return optionalTagged;
    }

}
