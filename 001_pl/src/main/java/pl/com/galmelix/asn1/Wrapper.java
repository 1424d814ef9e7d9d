package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.j;

/**
 * Sequence of an optional R followed by an optional aa; a null argument leaves that element out
 * entirely.
 */
public class Wrapper implements j {
    private aa sequence;

    private R first;

    private aa second;


    public R getFirst() {
        return first;
    }

    public void setFirst(R first) {
        this.first = first;
    }

    public aa getSecond() {
        return second;
    }

    public void setSecond(aa second) {
        this.second = second;
    }

    public Wrapper(R aFirst, aa aSecond) {

        this.sequence = new aa();
        // The field is set only when the argument is non-null, so getters return null for parts
        // that were left out.
        if (aFirst != null)
            this.sequence.a(this.first = aFirst);
        if (aSecond != null)
            this.sequence.a(this.second = aSecond);
    }


    private static final af TAG = aa.d;

    @Override
    public af a_3() { return TAG; }


    /**
     * Writes the stored sequence with its default tag.
     */
    @Override
    public void a(OutputStream ostream) throws IOException {
        // Setters do not touch this sequence, so what is written is always what the constructor
        // received.
        aa myActualSequence;
        myActualSequence = this.sequence;
        myActualSequence.a(ostream);
    }

    /**
     * Write the object to a stream, tagging it with the given tag.
     * @param implicitTag the tag to use, overriding the normal one.
     */
    @Override
    public void a(af implicitTag, OutputStream ostream)
            throws IOException
    {
        aa myActualSequence;

        myActualSequence = this.sequence;
        myActualSequence.a(implicitTag, ostream);
    }
    private static final WrapperTemplate TEMPLATE = new WrapperTemplate();

    public static WrapperTemplate getTemplate() {
        return TEMPLATE;
    }

    static af defaultTag() {
        return TAG;
    }
}
