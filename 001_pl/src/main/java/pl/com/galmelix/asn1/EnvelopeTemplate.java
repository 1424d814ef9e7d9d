/*
 * Decodes the stream form written by Envelope back into an Envelope. The constructor lays out nine
 * element templates in the same order Envelope writes its fields, and decode reads them back by
 * position, so the two lists must change together. Both decode paths end in the Envelope full
 * constructor, whose stored sequence makes a decoded envelope re-encode with the elements just
 * read.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.UTF8String;

public class EnvelopeTemplate implements ASN1Template {
    /**
     * Built once per template instance; the shared instance from Envelope.getTemplate reuses it
     * for every decode.
     */
    private SEQUENCE.Template spec = new SEQUENCE.Template();

    public EnvelopeTemplate() {
        spec.addElement(INTEGER.getTemplate());
        spec.addElement(PrintableString.getTemplate());
        spec.addElement(UTF8String.getTemplate());
        // The fourth and fifth slots decode as SEQUENCE values that hold only UTF8String items,
        // which is what Envelope.getFirstItems and getSecondItems cast to.
        spec.addElement(new SEQUENCE.OF_Template(UTF8String.getTemplate()));
        spec.addElement(new SEQUENCE.OF_Template(UTF8String.getTemplate()));
        spec.addElement(PrintableString.getTemplate());
        spec.addElement(PrintableString.getTemplate());
        spec.addElement(PrintableString.getTemplate());
        spec.addElement(GeneralizedTime.getTemplate());
    }

    /**
     * Returns true iff the given tag matches the type
     * which this template tries to decode.
     */
    @Override
    public boolean tagMatch(Tag tag) {
        return Envelope.defaultTag().equals(tag);
    }

    /**
     * Decodes the object using its default tag.
     */
    @Override
    public ASN1Value decode(InputStream is)
            throws InvalidBERException, IOException {
        return decode(Envelope.defaultTag(), is);
    }

    /**
     * Decodes the object, reading its sequence under the given tag.
     */
    @Override
    public ASN1Value decode(Tag explicitTag, InputStream is)
            throws InvalidBERException, IOException {
        // Index 0 is the version and index 8 the GeneralizedTime; i advances once per element, so
        // each cast must keep the same position as its template in the constructor.
        SEQUENCE seq = (SEQUENCE) spec.decode(explicitTag, is);
        int i = 0;
        INTEGER version = (INTEGER) seq.elementAt(i++);
        PrintableString keyId = (PrintableString) seq.elementAt(i++);
        UTF8String type = (UTF8String) seq.elementAt(i++);
        SEQUENCE first = (SEQUENCE) seq.elementAt(i++);
        SEQUENCE second = (SEQUENCE) seq.elementAt(i++);
        PrintableString label = (PrintableString) seq.elementAt(i++);
        PrintableString digest = (PrintableString) seq.elementAt(i++);
        PrintableString extra = (PrintableString) seq.elementAt(i++);
        GeneralizedTime payload = (GeneralizedTime) seq.elementAt(i++);

        return new Envelope(version, keyId, type, first, second, label, digest, extra , payload);
    }


}
