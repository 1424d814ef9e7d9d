/*
 * Decodes a nine-element DER SEQUENCE into a SequenceRecord. The constructor builds one
 * SEQUENCE.Template whose element order is: INTEGER, PrintableString, UTF8String, two SEQUENCE OF
 * UTF8String, three PrintableStrings, then GeneralizedTime. decode passes the stream to that
 * template, casts each decoded element by its position, and hands all nine to SequenceRecord's
 * nine-argument constructor. The template order, the casts in decode and SequenceRecord's encoding
 * order must all stay the same.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.UTF8String;

/**
 * SequenceModule.java
 *
 * Describes SequenceRecord
 */
public class SequenceModule implements ASN1Template {

    /**
     * Built once in the constructor and reused by every decode call on this instance.
     */
    private SEQUENCE.Template registry;

    /**
     * Creates the template for the elements of a SequenceRecord
     */
    public SequenceModule() {

        this.registry = new SEQUENCE.Template();

        // add templates to sequence
        // version number
        registry.addElement(INTEGER.getTemplate());
        registry.addElement(PrintableString.getTemplate());
        registry.addElement(UTF8String.getTemplate());
        // An OF_Template decodes into a SEQUENCE whose items are all UTF8String, so decode casts
        // positions 3 and 4 to SEQUENCE and the record's array getters cast their items to
        // UTF8String.
        registry.addElement(new SEQUENCE.OF_Template(UTF8String.getTemplate()));
        registry.addElement(new SEQUENCE.OF_Template(UTF8String.getTemplate()));
        registry.addElement(PrintableString.getTemplate());
        registry.addElement(PrintableString.getTemplate());
        registry.addElement(PrintableString.getTemplate());
        registry.addElement(GeneralizedTime.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        // Accepts only the universal SEQUENCE tag that SequenceRecord reports; context or other
        // tags are rejected.
        return SequenceRecord.getSequenceTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream derData) throws InvalidBERException, IOException {
        // Without a caller tag, the element is expected under the plain universal SEQUENCE tag.
        return decode(SequenceRecord.getSequenceTag(), derData);
    }

    @Override
    public ASN1Value decode(Tag t, InputStream ds) throws InvalidBERException, IOException {
        int i = 0;
        SequenceRecord sr;
        SEQUENCE seq;
        INTEGER version;
        PrintableString serial;
        UTF8String algorithm;
        SEQUENCE firstList;
        SEQUENCE secondList;
        PrintableString notBefore;
        PrintableString notAfter;
        PrintableString issuerId;
        GeneralizedTime publicKey;

        // The template fixes each element's type, so every cast below relies on the same
        // positional order as the template.
        seq = (SEQUENCE) registry.decode(t, ds);

        // i advances from 0 to 8, one step per template element.
        version = (INTEGER) seq.elementAt(i++);
        serial = (PrintableString) seq.elementAt(i++);
        algorithm = (UTF8String) seq.elementAt(i++);
        firstList = (SEQUENCE) seq.elementAt(i++);
        secondList = (SEQUENCE) seq.elementAt(i++);
        notBefore = (PrintableString) seq.elementAt(i++);
        notAfter = (PrintableString) seq.elementAt(i++);
        issuerId = (PrintableString) seq.elementAt(i++);
        publicKey = (GeneralizedTime) seq.elementAt(i++);

        // The nine-argument constructor also caches a SEQUENCE, so re-encoding a decoded record
        // writes these same element objects.
        sr = new SequenceRecord(version, serial, algorithm, firstList, secondList, notBefore, notAfter, issuerId, publicKey);
        return sr;
    }
}
