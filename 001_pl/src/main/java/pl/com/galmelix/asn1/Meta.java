package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Decodes an AlgorithmPair: its first part, then its second (written from AlgorithmPair, in the
 * shape of its siblings' templates; no part holds it).
 */
public class Meta implements ASN1Template {

    private final SEQUENCE.Template template = new SEQUENCE.Template();

    public Meta() {
        template.addElement(IA5String.getTemplate());
        template.addElement(PrintableString.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return AlgorithmPair.tag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        // With no implicit tag, the value is read under AlgorithmPair's tag, the same tag tagMatch
        // accepts.
        return decode(AlgorithmPair.tag(), istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) template.decode(tag, istream);
        // Elements come back in the order they were added: the IA5String first, then the
        // PrintableString. Reordering the constructor's addElement calls breaks these casts.
        return new AlgorithmPair((IA5String) seq.elementAt(0), (PrintableString) seq.elementAt(1));
    }
}
