/*
 * Encodes three optional parts inside one SEQUENCE built by the constructor, each part wrapped in
 * its own explicit context tag. The getters return the parts as passed, nulls included, and
 * getInstance returns one shared OptionalTripleSpec.
 */
package pl.com.galmelix.asn1.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import pl.com.galmelix.asn1.DualSequence;
import pl.com.galmelix.asn1.extension.OptionalTripleSpec;

public class OptionalTriple implements ASN1Value {

    private SingleValueWrapper firstPart;
    private ItemList secondPart;
    private DualSequence thirdPart;
    private SEQUENCE container;

    public SingleValueWrapper getFirstPart() {
        return firstPart;
    }

    public ItemList getSecondPart() {
        return secondPart;
    }

    public DualSequence getThirdPart() {
        return thirdPart;
    }

    public OptionalTriple(SingleValueWrapper primary, ItemList secondary, DualSequence tria) {
        this.firstPart = primary;
        this.secondPart = secondary;
        this.thirdPart = tria;
        // Any mix of parts may be null. With all three null, the SEQUENCE is empty.
        container = new SEQUENCE();
        if (primary != null) {
            // Each part keeps a fixed tag number, [0], [1] or [2], so absent parts leave gaps
            // instead of shifting positions. For example, passing primary and tria yields [0] then
            // [2], and a decoder tells them apart by tag.
            container.addElement(new EXPLICIT(new Tag(0L), primary));
        }

        if (secondary != null) {
            container.addElement(new EXPLICIT(new Tag(1L), secondary));
        }

        if (tria != null) {
            container.addElement(new EXPLICIT(new Tag(2L), tria));
        }
    }
    private static OptionalTripleSpec instance = new OptionalTripleSpec();

    public static OptionalTripleSpec getInstance() {
        return instance;
    }
    static Tag tag = SEQUENCE.TAG;

    @Override
    public Tag getTag() {
        return tag;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(tag, ostream);
    }

    @Override
    public void encode(Tag brokenPrototype, OutputStream ostream) throws IOException {
        // The tag argument replaces the SEQUENCE tag of the container, and encode(OutputStream)
        // passes SEQUENCE.TAG.
        container.encode(brokenPrototype, ostream);
    }
}
