/*
 * Decodes a SeqOfThree from a SEQUENCE of three optional parts. Each part sits under explicit
 * context tag [0], [1] or [2] and is a SEQUENCE OF ANY, so the list elements stay as undecoded ANY
 * values. decode strips the EXPLICIT layer from each position, keeps null for absent ones, and
 * passes all three to the SeqOfThree constructor.
 */
package pl.com.galmelix.asn13;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class SeqOfThreeDecoder implements ASN1Template {
    public SeqOfThreeDecoder() {
        registry.addOptionalElement(new EXPLICIT.Template(new Tag(0), new SEQUENCE.OF_Template(ANY.getTemplate())));
        registry.addOptionalElement(new EXPLICIT.Template(new Tag(1), new SEQUENCE.OF_Template(ANY.getTemplate())));
        registry.addOptionalElement(new EXPLICIT.Template(new Tag(2), new SEQUENCE.OF_Template(ANY.getTemplate())));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return SeqOfThree.TAG.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(SeqOfThree.TAG, istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) registry.decode(tag, istream);
        return new SeqOfThree((SEQUENCE) content(seq.elementAt(0)), (SEQUENCE) content(seq.elementAt(1)), (SEQUENCE) content(seq.elementAt(2)));
    }

    /**
     * Null passes through, so a part missing from the input reaches SeqOfThree as null rather than
     * failing the cast.
     */
    private static ASN1Value content(ASN1Value tagged) { return tagged == null ? null : ((EXPLICIT) tagged).getContent(); }

    /**
     * Java runs this declaration initialiser before the constructor body, even though the field is
     * written last. That is why the constructor can already add elements to it.
     */
    private SEQUENCE.Template registry = new SEQUENCE.Template();
}
