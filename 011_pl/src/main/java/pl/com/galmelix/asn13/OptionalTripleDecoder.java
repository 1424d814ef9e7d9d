/*
 * Decodes an OptionalTriple from a SEQUENCE whose three elements are all optional, each expected
 * inside an explicit context tag: [0] for a Wrapper, [1] for an ItemList and [2] for an
 * EnumSequence. The template is built once. decode reads the three positions, which hold null
 * wherever an element was absent, strips the EXPLICIT layer from each, and hands the parts to the
 * OptionalTriple constructor.
 */
package pl.com.galmelix.asn13;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.codec.EnumSequence;

public class OptionalTripleDecoder implements ASN1Template {
    public OptionalTripleDecoder() {
        registry = new SEQUENCE.Template();
        registry.addOptionalElement(new EXPLICIT.Template(new Tag(0), Wrapper.getDecoder()));
        registry.addOptionalElement(new EXPLICIT.Template(new Tag(1), ItemList.getDecoder()));
        registry.addOptionalElement(new EXPLICIT.Template(new Tag(2), EnumSequence.getTemplate()));
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return this.decode(OptionalTriple.TAG, istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) registry.decode(tag, istream);
        return new OptionalTriple((Wrapper) content(seq.elementAt(0)), (ItemList) content(seq.elementAt(1)), (EnumSequence) content(seq.elementAt(2)));
    }

    /**
     * Null passes through, so absent parts stay null; otherwise the inner decoded value is
     * returned. For example, an empty input SEQUENCE yields three nulls.
     */
    private static ASN1Value content(ASN1Value tagged) { return tagged == null ? null : ((EXPLICIT) tagged).getContent(); }

    @Override
    public boolean tagMatch(Tag tag) {
        return OptionalTriple.TAG.equals(tag);
    }

    private SEQUENCE.Template registry;
}
