/*
 * Reads a SEQUENCE of an X.500 Name, a UTCTime and an optional INTEGER, and passes the three
 * positions straight to the KeyValueRecord constructor. PairDecoder uses an instance for its
 * optional second element, and tagMatch is what lets it recognise one.
 */
package pl.com.galmelix.asn13;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;

public class KeyValueRecordDecoder implements ASN1Template {
    public KeyValueRecordDecoder() {
        this.registry = new SEQUENCE.Template();
        this.registry.addElement(new org.mozilla.jss.pkix.primitive.Name.Template());
        this.registry.addElement(new UTCTime.Template());
        // The INTEGER is optional and comes last. Input holding just the Name and the time
        // therefore decodes with null at index 2, which KeyValueRecord receives as a null extra.
        this.registry.addOptionalElement(new INTEGER.Template());
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return this.decode(KeyValueRecord.TAG, istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) this.registry.decode(tag, istream);
        return new KeyValueRecord((org.mozilla.jss.pkix.primitive.Name) seq.elementAt(0), (UTCTime) seq.elementAt(1), (INTEGER) seq.elementAt(2));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return KeyValueRecord.TAG.equals(tag);
    }

    private SEQUENCE.Template registry;
}
