package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.j;

/**
 * Wraps one inner sequence of Tuple items inside an outer sequence.
 */
public class Sequence implements j {
    private aa elements = new aa();

    private aa items;

    public Sequence(aa items) {
        // The outer sequence is filled once, so setElements changes getElements and getItems but
        // not the output.
        elements.a(items);
        this.items = items;
    }

    public aa getElements() {
        return items;
    }

    public void setElements(aa items) {
        this.items = items;
    }

    /**
     * Every item must be a Tuple; an empty inner sequence gives an empty array.
     */
    public Tuple[] getItems() {
        Tuple[] items = new Tuple[this.items.a_4()];
        for (int i = 0; i < items.length; i++) {
            items[i] = (Tuple) this.items.a(i);
        }
        return items;
    }
    private static final af TAG = aa.d;

    @Override
    public af a_3() { return TAG; }

    /**
     * Writes the stored sequence with its default tag.
     */
    @Override
    public void a(OutputStream ostream) throws IOException {
        elements.a(ostream);
    }

    /**
     * Write the object to a stream, tagging it with the given tag.
     * @param implicitTag the tag to use, overriding the normal one.
     */
    @Override
    public void a(af implicitTag, OutputStream ostream)
            throws IOException
    {
        elements.a(implicitTag, ostream);
    }

    private static final SequenceTemplate TEMPLATE = new SequenceTemplate();

    public static SequenceTemplate getTemplate() {
        return TEMPLATE;
    }

    static af defaultTag() {
        return TAG;
    }

}
