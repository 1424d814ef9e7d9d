package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTF8String;

/**
 * Decodes a Certificate: its nine elements in the order the class writes them.
 */
public class CertificateDecoder implements ASN1Template {

    private static final Tag TAG = SEQUENCE.TAG;

    private SEQUENCE.Template decoders = new SEQUENCE.Template();

    public CertificateDecoder() {
        decoders.addElement(INTEGER.getTemplate());
        decoders.addElement(PrintableString.getTemplate());
        decoders.addElement(UTF8String.getTemplate());
        decoders.addElement(new SEQUENCE.OF_Template(ANY.getTemplate()));
        decoders.addElement(new SEQUENCE.OF_Template(ANY.getTemplate()));
        decoders.addElement(PrintableString.getTemplate());
        decoders.addElement(PrintableString.getTemplate());
        decoders.addElement(PrintableString.getTemplate());
        decoders.addElement(GeneralizedTime.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return TAG.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream in) throws IOException, InvalidBERException {
        return decode(TAG, in);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream in) throws IOException, InvalidBERException {
        SEQUENCE sequence = (SEQUENCE) decoders.decode(tag, in);
        return new Certificate((INTEGER) sequence.elementAt(0), (PrintableString) sequence.elementAt(1), (UTF8String) sequence.elementAt(2),
                (SEQUENCE) sequence.elementAt(3), (SEQUENCE) sequence.elementAt(4), (PrintableString) sequence.elementAt(5),
                (PrintableString) sequence.elementAt(6), (PrintableString) sequence.elementAt(7), (GeneralizedTime) sequence.elementAt(8));
    }
}
