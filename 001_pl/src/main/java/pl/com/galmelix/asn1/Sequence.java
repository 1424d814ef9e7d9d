package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

/**
 * Wraps one inner sequence of EssCertId items inside an outer sequence.
 */
public class Sequence implements ASN1Value {
    private SEQUENCE elements = new SEQUENCE();

    private SEQUENCE items;

    public Sequence(SEQUENCE items) {
        // The outer sequence is filled once, so setElements changes getElements and getItems but
        // not the output.
        elements.addElement(items);
        this.items = items;
    }

    public SEQUENCE getElements() {
        return items;
    }

    public void setElements(SEQUENCE items) {
        this.items = items;
    }

    /**
     * Every item must be an EssCertId; an empty inner sequence gives an empty array.
     */
    public EssCertId[] getItems() {
        EssCertId[] items = new EssCertId[this.items.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = (EssCertId) this.items.elementAt(i);
        }
        return items;
    }
    private static final Tag TAG = SEQUENCE.TAG;

    @Override
    public Tag getTag() { return TAG; }

    /**
     * Writes the stored sequence with its default tag.
     */
    @Override
    public void encode(OutputStream ostream) throws IOException {
        elements.encode(ostream);
    }

    /**
     * Write the object to a stream, tagging it with the given tag.
     * @param implicitTag the tag to use, overriding the normal one.
     */
    @Override
    public void encode(Tag implicitTag, OutputStream ostream)
            throws IOException
    {
        elements.encode(implicitTag, ostream);
    }

    private static final SequenceTemplate TEMPLATE = new SequenceTemplate();

    public static SequenceTemplate getTemplate() {
        return TEMPLATE;
    }

    static Tag defaultTag() {
        return TAG;
    }

}
