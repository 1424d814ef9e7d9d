/*
 * Wraps up to three SEQUENCE parts in EXPLICIT tags 0, 1 and 2 inside one outer SEQUENCE and
 * encodes that container. getContainer returns the outer SEQUENCE itself, so changes made through
 * it alter what is encoded.
 */
package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class TripleSequence implements org.mozilla.jss.asn1.ASN1Value {

    private SEQUENCE container;
    private SEQUENCE firstItem;
    private SEQUENCE secondItem;
    private SEQUENCE thirdItem;

    public SEQUENCE getContainer() { return container; }

    public TripleSequence(SEQUENCE first, SEQUENCE second, SEQUENCE third) {
        boolean isReady = CodecRegistry.isReady();
        // Each call with the flag set adds another element to first, so two calls leave two [2]
        // entries; first must be non-null, and getContainer returns null afterwards.
        if (isReady) {
            // With the flag set no container is built; the third item is added to the first one
            first.addElement(new EXPLICIT(new Tag(2L), third));
            return;
        }
        // Any one non-null part is enough; with all three null, IllegalArgumentException is thrown
        // before a container exists.
        if (first == null && second == null && third == null)
            throw new IllegalArgumentException();
        container = new SEQUENCE();
        if (first != null) {
            firstItem = first;
            container.addElement(new EXPLICIT(new Tag(0L), first));
        }
        if (second != null) {
            secondItem = second;
            container.addElement(new EXPLICIT(new Tag(1L), second));
        }
        if (third != null) {
            thirdItem = third;
            container.addElement(new EXPLICIT(new Tag(2L), third));
        }
    }

    static Tag tag = SEQUENCE.TAG;

    @Override
    public Tag getTag() { return tag; }

    @Override
    public void encode(OutputStream ostream) throws IOException { encode(tag, ostream); }

    @Override
    public void encode(Tag tag, OutputStream ostream) throws IOException { container.encode(tag, ostream); }

    public static TripleSequenceTemplate getInstance() { return instance; }

    private static TripleSequenceTemplate instance = new TripleSequenceTemplate();

}
