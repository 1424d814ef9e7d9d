package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.p;
import org.mozilla.jss.c.o;

/**
 * Choice of either an o key, written under its own tag, or a T value, written under context tag 0.
 */
public class Holder implements j {
    private p sequence;

    public static HolderTemplate getTemplate() {
        return TEMPLATE;
    }

    private o key = null;
    private T value = null;

    public Holder(T  aValue) {
        this.value = aValue;
        // Tag 0 tells this alternative apart from the key alternative when decoding.
        this.sequence = new p(new af(0L), aValue);
    }

    public Holder(o aK) {
        this.key = aK;
        this.sequence = new p(aK);
    }

    @Override
    public void a(OutputStream ostream) throws IOException {
        sequence.a(ostream);
    }

    @Override
    public void a(af implicitTag, OutputStream ostream) throws IOException {
        // The given tag is ignored; the choice is always written with its own tag.
        a(ostream);
    }

    @Override
    public af a_3() {
        // The tag depends on which alternative was built, so it is not a fixed class tag.
        return sequence.a_3();
    }

    public o getKey() {
        return key;
    }

    /**
     * Setters change only the field, not the encoded choice made in the constructor.
     */
    public void setKey(o key) {
        this.key = key;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    private static final HolderTemplate TEMPLATE = new HolderTemplate();
}
