package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.fb;
import org.mozilla.jss.asn1.gb;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.pb;

public class ChoiceCodec implements h {
    private gb schema = null;

    public ChoiceCodec() {
        this.schema = new gb();
        this.schema.a(new gc(0), pb.b());
        this.schema.a(new gc(2), Identifier.getCodec());
        this.schema.a(new gc(3), pb.b());
    }

    public boolean a(gc tag) {
        return this.schema.a(tag);
    }

    public j a(InputStream is) throws IOException, InvalidBERException {
        int x = DecodeState.flag;
        fb e = (fb) this.schema.a(is);
        gc tag = e.a();
        boolean matches = tag.equals(gc.a(0));
        if (x == 0) {
            if (matches) {
                return new ChoiceValue(ChoiceValue.KIND_FIRST, null);
            }
            matches = tag.equals(gc.a(1));
        }
        if (x == 0) {
            if (matches) {
                return new ChoiceValue(ChoiceValue.KIND_SECOND, (Identifier) e.a_3());
            }
            matches = tag.equals(gc.a(2));
        }
        if (matches) {
            return new ChoiceValue(ChoiceValue.KIND_THIRD, null);
        }
        return null;
    }

    public j a(gc implicitTag, InputStream is) throws IOException, InvalidBERException {
        return a(is);
    }
}
