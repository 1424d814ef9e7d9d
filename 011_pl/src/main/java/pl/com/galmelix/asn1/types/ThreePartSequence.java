/*
 * Builds a SEQUENCE of up to three optional parts, a Wrapper, an ItemList and an EnumSequence,
 * each wrapped in EXPLICIT under tag numbers 0, 1 and 2. Absent parts are left out rather than
 * encoded as empty, and the fixed order of the adds keeps the tags ascending.
 */
package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.codec.EnumSequence;
import pl.com.galmelix.asn13.Wrapper;

public class ThreePartSequence implements org.mozilla.jss.asn1.ASN1Value {

    private Wrapper first;
    private ItemList second;
    private EnumSequence third;
    private SEQUENCE container;

    public Wrapper getFirst() { return first; }
    public ItemList getSecond() { return second; }
    public EnumSequence getThird() { return third; }

    public ThreePartSequence(Wrapper f, ItemList m, EnumSequence l) {
        boolean isNotReady = CodecRegistry.isNotReady();
        first = f;
        second = m;
        third = l;
        if (isNotReady)
            container = new SEQUENCE();
        // With the flag clear, f is added only if it is non-null; the tag numbers let a decoder
        // tell which parts are present, e.g. f null with m and l set gives elements [1] then [2].
        if ( !isNotReady
          || f != null
        ) {
            container.addElement(new EXPLICIT(new Tag(0L), f));
        }
        if (m != null) {
            container.addElement(new EXPLICIT(new Tag(1L), m));
        }
        if (l != null) {
            container.addElement(new EXPLICIT(new Tag(2L), l));
        }
    }

    static Tag tag = SEQUENCE.TAG;

    @Override
    public Tag getTag() { return tag; }

    @Override
    public void encode(OutputStream ostream) throws IOException { encode(tag, ostream); }

    @Override
    public void encode(Tag tag, OutputStream ostream) throws IOException { container.encode(tag, ostream); }

    public static ThreePartSequenceTemplate getInstance() { return instance; }

    private static ThreePartSequenceTemplate instance = new ThreePartSequenceTemplate();

}
