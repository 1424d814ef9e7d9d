package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.codec.EnumSequence;
import pl.com.galmelix.asn13.Wrapper;

/**
 * Decodes a ThreePartSequence: its three optional parts under explicit tags [0], [1] and [2]
 * (written from ThreePartSequence; no part holds it).
 */
public class ThreePartSequenceTemplate implements ASN1Template {

    private SEQUENCE.Template registry = new SEQUENCE.Template();

    public ThreePartSequenceTemplate() {
        // All three parts are optional and explicitly tagged. Any subset may appear, but always in
        // the order [0], [1], [2].
        registry.addOptionalElement(new EXPLICIT.Template(new Tag(0L), Wrapper.getDecoder()));
        registry.addOptionalElement(new EXPLICIT.Template(new Tag(1L), ItemList.getInstance()));
        registry.addOptionalElement(new EXPLICIT.Template(new Tag(2L), EnumSequence.getTemplate()));
    }

    @Override
    public boolean tagMatch(Tag tag) { return ThreePartSequence.tag.equals(tag); }

    @Override
    public ASN1Value decode(InputStream in) throws IOException, InvalidBERException { return decode(ThreePartSequence.tag, in); }

    @Override
    public ASN1Value decode(Tag tag, InputStream in) throws IOException, InvalidBERException {
        SEQUENCE seq = (SEQUENCE) registry.decode(tag, in);
        // Absent parts arrive as null and stay null. Present parts are unwrapped from their
        // EXPLICIT before the cast.
        return new ThreePartSequence((Wrapper) content(seq.elementAt(0)), (ItemList) content(seq.elementAt(1)),
                (EnumSequence) content(seq.elementAt(2)));
    }

    /**
     * Strips the explicit tag, and returns null for an absent part.
     */
    private static ASN1Value content(ASN1Value tagged) { return tagged == null ? null : ((EXPLICIT) tagged).getContent(); }
}
