package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.q;
import org.mozilla.jss.asn1.x;

public class TaggedElement implements j {
    private ay tag;
    private x value;
    private q sequence;

    private static final ElementDecoder decoder = new ElementDecoder();
    
    public static ElementDecoder getDecoder() {
        return decoder;
    }
    
    /**
     * An INTEGER element is kept as the tag, any other element as the value.
     */
    public TaggedElement(ai tag, j value) {
        sequence = new q(value);
        if (tag.equals(ay.b)) {
            this.tag = (ay)value;
        }
        else {
            this.value = (x)value;
        }
    }
    
    @Override
    public ai a_3() {
        return sequence.a_3();
    }

    @Override
    public void a(OutputStream ostream) throws IOException {
    }

    @Override
    public void a(ai tag, OutputStream ostream) throws IOException {
    }

    public x getValue() {
        return value;
    }

    public ay getTag() {
        return tag;
    }

}
